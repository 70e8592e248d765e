/*
 * Help icon handler for the reflect mode; it shows a long toast with the flip explanation.
 */
package com.mitatix.stickfighter.adapters;

import android.view.View;
import android.widget.Toast;

import com.mitatix.stickfighter.activities.R;

class FlipHelpListener implements View.OnClickListener {
    final ActionModeAdapter adapter;

    FlipHelpListener(ActionModeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(view.getContext(), R.string.action_mode_flip, Toast.LENGTH_LONG).show();
    }
}
