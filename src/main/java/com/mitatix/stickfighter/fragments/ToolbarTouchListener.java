/*
 * Touch listener on the playback surface. Any touch closes the settings panel, and while the
 * toolbar is visible each touch restarts the 3-second countdown to hide the controls.
 */
package com.mitatix.stickfighter.fragments;

import android.view.MotionEvent;
import android.view.View;

class ToolbarTouchListener implements View.OnTouchListener {

    final SequencePlayerFragment owner;

    ToolbarTouchListener(SequencePlayerFragment player) {
        owner = player;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        owner.hideSettings();

        if (owner.videoToolbar.getVisibility() == View.VISIBLE) {
            // Remove any pending hide message and wait again
            owner.uiHandler.removeCallbacksAndMessages(null);
            owner.uiHandler.postDelayed(new ToolbarHideTask(this), 3000L);
        }

        // Not consuming the touch means this view gets only the down event of each gesture, so the
        // countdown restarts once per touch.
        return false;
    }
}
