/*
 * Listens to the toolbar's hide animation and marks the toolbar INVISIBLE only when the animation
 * ends. showToolbar then treats the toolbar as hidden and animates it back in.
 */
package com.mitatix.stickfighter.fragments;

import android.view.View;
import android.view.animation.Animation;

class ToolbarHideListener implements Animation.AnimationListener {

    final SequencePlayerFragment owner;

    ToolbarHideListener(SequencePlayerFragment player) {
        owner = player;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.videoToolbar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
