/*
 * Help icon handler for the stretch/modify mode; it shows a long toast with the modify-stretch
 * explanation.
 */
package com.mitatix.stickfighter.adapters;

import android.view.View;
import android.widget.Toast;

import com.mitatix.stickfighter.activities.R;

class StretchHelpListener implements View.OnClickListener {
    final ActionModeAdapter adapter;

    StretchHelpListener(ActionModeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(view.getContext(), R.string.action_mode_modify_stretch, Toast.LENGTH_LONG).show();
    }
}
