/*
 * Opens EditCustomFigureActivity for a figure in the custom figure list, passing its id and
 * waiting for a result.
 */
package com.mitatix.stickfighter.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mitatix.stickfighter.activities.EditCustomFigureActivity;
import com.mitatix.stickfighter.figures.Sequence;

class OpenFigureClickListener implements View.OnClickListener {
    final FigureListAdapter adapter;
    final Sequence figure;

    OpenFigureClickListener(FigureListAdapter adapter, Sequence figure) {
        this.adapter = adapter;
        this.figure = figure;
    }

    @Override
    public void onClick(View view) {
        Activity activity = (Activity) view.getContext();
        Intent intent = new Intent(activity, EditCustomFigureActivity.class);
        // The receiving activity reads the id under "CustomFigureID"; request code 102 lets the
        // caller recognize the result.
        intent.putExtra("CustomFigureID", figure.getId());
        activity.startActivityForResult(intent, 102);
    }
}
