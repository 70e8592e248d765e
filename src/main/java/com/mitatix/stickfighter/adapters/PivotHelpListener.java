/*
 * Help icon handler for the translate/pivot mode; it shows a long toast with the drag-pivot
 * explanation.
 */
package com.mitatix.stickfighter.adapters;

import android.view.View;
import android.widget.Toast;

import com.mitatix.stickfighter.activities.R;

class PivotHelpListener implements View.OnClickListener {
    final ActionModeAdapter adapter;

    PivotHelpListener(ActionModeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(view.getContext(), R.string.action_mode_drag_pivot, Toast.LENGTH_LONG).show();
    }
}
