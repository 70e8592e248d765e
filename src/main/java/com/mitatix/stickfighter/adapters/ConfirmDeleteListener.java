/*
 * Dialog callback for the delete confirmation's positive button; it hands the stored figure to
 * FigureListAdapter.removeFigure.
 */
package com.mitatix.stickfighter.adapters;

import android.content.DialogInterface;

import com.mitatix.stickfighter.figures.Sequence;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final FigureListAdapter adapter;
    final Sequence figure;

    ConfirmDeleteListener(FigureListAdapter adapter, Sequence figure) {
        this.adapter = adapter;
        this.figure = figure;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        adapter.removeFigure(figure);
    }
}
