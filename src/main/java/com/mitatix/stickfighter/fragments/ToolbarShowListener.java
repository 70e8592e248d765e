/*
 * Listens to the toolbar's show animation and marks the toolbar VISIBLE when it ends. Until then
 * showToolbar still sees it as hidden, and the touch listener will not schedule hiding.
 */
package com.mitatix.stickfighter.fragments;

import android.view.View;
import android.view.animation.Animation;

class ToolbarShowListener implements Animation.AnimationListener {

    final SequencePlayerFragment owner;

    ToolbarShowListener(SequencePlayerFragment player) {
        owner = player;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.videoToolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
