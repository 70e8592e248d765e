/*
 * Reacts when the system bars come back: it shows the controls without animation, then schedules
 * SystemUiHideTask to hide them after 3 seconds if playback is still running.
 */
package com.mitatix.stickfighter.fragments;

import android.view.View;

class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {

    final SequencePlayerFragment owner;

    SystemUiListener(SequencePlayerFragment player) {
        owner = player;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            owner.showControls(false);

            owner.uiHandler.postDelayed(new SystemUiHideTask(this), 3000L);
        }
    }
}
