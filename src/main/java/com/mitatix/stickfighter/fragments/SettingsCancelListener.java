/*
 * Cancel button of the settings panel; it closes the panel without saving and leaves the current
 * playback settings unchanged.
 */
package com.mitatix.stickfighter.fragments;

import android.view.View;

class SettingsCancelListener implements View.OnClickListener {

    final SequencePlayerFragment owner;

    SettingsCancelListener(SequencePlayerFragment player) {
        owner = player;
    }

    @Override
    public void onClick(View v) {
        owner.hideSettings();
    }
}
