/*
 * Update callback for the colour animation in disablePreviousFrame: on each frame it takes the
 * current ARGB value from the evaluator and applies it as the previous-frame button's background
 * tint.
 */
package com.mitatix.stickfighter.views;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;

class PreviousFrameDisableTintListener implements
        ValueAnimator.AnimatorUpdateListener {
    final EditorToolbar toolbar;

    PreviousFrameDisableTintListener(EditorToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        toolbar.previousFrameButton
                .setBackgroundTintList(ColorStateList
                        .valueOf((Integer) animator
                                .getAnimatedValue()));
    }
}
