/*
 * Delete button handler that asks FigureListAdapter to show the delete confirmation dialog for its
 * figure, using the clicked view's context.
 */
package com.mitatix.stickfighter.adapters;

import android.view.View;

import com.mitatix.stickfighter.figures.Sequence;

class DeleteFigureClickListener implements View.OnClickListener {
    final FigureListAdapter adapter;
    final Sequence figure;

    DeleteFigureClickListener(FigureListAdapter adapter, Sequence figure) {
        this.adapter = adapter;
        this.figure = figure;
    }

    @Override
    public void onClick(View view) {
        adapter.confirmDelete(figure, view.getContext());
    }
}
