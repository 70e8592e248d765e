/*
 * Keeps the bottom cached-frame image visible only while its animation runs. animateFrameIn
 * attaches this listener to the bottom container's inward animation.
 */
package com.mitatix.stickfighter.fragments;

import android.view.View;
import android.view.animation.Animation;

class BottomCacheAnimListener implements Animation.AnimationListener {
    final FrameEditorFragment2 editorFragment;

    BottomCacheAnimListener(FrameEditorFragment2 frameEditorFragment) {
        this.editorFragment=frameEditorFragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        editorFragment.bottomCacheContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only hidden here; the redraw after a forward transition is left to the top container's
        // listener.
        editorFragment.bottomCacheContainer.setVisibility(View.INVISIBLE);
    }
}
