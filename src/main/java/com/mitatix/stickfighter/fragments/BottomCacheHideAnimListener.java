/*
 * Bottom-cache listener for animateFrameOut: it shows the bottom container during the outward
 * animation, then hides it and the background cover-up and redraws the editor.
 */
package com.mitatix.stickfighter.fragments;

import android.view.View;
import android.view.animation.Animation;

class BottomCacheHideAnimListener implements Animation.AnimationListener {
    final FrameEditorFragment2 editorFragment;

    BottomCacheHideAnimListener(FrameEditorFragment2 frameEditorFragment) {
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
        // The cover-up was made visible by TopCacheHideAnimListener when the paired top animation
        // started, and it is hidden again here.
        editorFragment.bottomCacheContainer.setVisibility(View.INVISIBLE);
        editorFragment.backgroundCoverup.setVisibility(View.INVISIBLE);
        this.editorFragment.redraw();
    }
}
