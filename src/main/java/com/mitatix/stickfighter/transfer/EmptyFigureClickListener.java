/*
 * Click handler for the placeholder row shown when a category has no figures: it shows a long
 * Snackbar saying there are no custom figures and does not choose anything.
 */
package com.mitatix.stickfighter.transfer;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.mitatix.stickfighter.activities.R;

/* package */ class EmptyFigureClickListener implements View.OnClickListener {
    final FigureAdapter adapter;

    /* package */ EmptyFigureClickListener(FigureAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        Snackbar.make(view, R.string.no_custom_figures, Snackbar.LENGTH_LONG).show();
    }
}
