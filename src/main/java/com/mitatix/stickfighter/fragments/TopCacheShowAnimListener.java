/*
 * Listener for the top cache's slide-in in animateFrameIn. It keeps the top container and the
 * cover-up visible while the animation runs, then hides both, redraws the editor and asks
 * AdManager to show an ad if one is ready.
 */
package com.mitatix.stickfighter.fragments;

import android.view.View;
import android.view.animation.Animation;

import com.mitatix.stickfighter.ads.AdManager;

class TopCacheShowAnimListener implements Animation.AnimationListener {
    final FrameEditorFragment2 editorFragment;

    TopCacheShowAnimListener(FrameEditorFragment2 frameEditorFragment) {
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
        editorFragment.topCacheContainer.setVisibility(View.INVISIBLE);
        editorFragment.backgroundCoverup.setVisibility(View.INVISIBLE);
        editorFragment.redraw();
        // The ad check therefore runs only after a forward transition has finished.
        AdManager.getInstance().showAdIfReady();
    }
}
