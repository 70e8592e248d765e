/*
 * Click handler for one figure row: it keeps the bound template and, on click, hands it to the
 * adapter's SelectFigureDialog, which reports its id and closes.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

import com.mitatix.stickfighter.figures.FigureTemplate;

/* package */ class FigureClickListener implements View.OnClickListener {
    final FigureAdapter adapter;
    final FigureTemplate figure;

    /* package */ FigureClickListener(FigureAdapter adapter, FigureTemplate figure) {
        this.figure = figure;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        adapter.dialog.chooseFigure(figure);
    }
}
