/*
 * Listener for the top cache's slide-out in animateFrameOut. When the animation starts it shows
 * the top container and the cover-up; when it ends it hides only the top container.
 */
package com.mitatix.stickfighter.fragments;

import android.view.View;
import android.view.animation.Animation;

class TopCacheHideAnimListener implements Animation.AnimationListener {
    final FrameEditorFragment2 editorFragment;

    TopCacheHideAnimListener(FrameEditorFragment2 frameEditorFragment) {
        this.editorFragment=frameEditorFragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        editorFragment.topCacheContainer.setVisibility(View.VISIBLE);
        editorFragment.backgroundCoverup.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The cover-up stays visible here; BottomCacheHideAnimListener hides it.
        editorFragment.topCacheContainer.setVisibility(View.INVISIBLE);
    }
}
