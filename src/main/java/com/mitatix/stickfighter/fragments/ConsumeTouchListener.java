/*
 * Swallows every touch on the view it is set on, so touches on the loading overlay are not passed
 * on to other views.
 */
package com.mitatix.stickfighter.fragments;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {

    final SequencePlayerFragment owner;

    ConsumeTouchListener(SequencePlayerFragment player) {
        owner = player;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true; // consume all events on this view
    }
}
