/*
 * Settings button handler that opens the settings panel; this pauses playback and loads the saved
 * values into the panel's controls.
 */
package com.mitatix.stickfighter.fragments;

import android.view.View;

class SettingsClickListener implements View.OnClickListener {

    final SequencePlayerFragment owner;

    SettingsClickListener(SequencePlayerFragment player) {
        owner = player;
    }

    @Override
    public void onClick(View v) {
        owner.showSettings();
    }
}
