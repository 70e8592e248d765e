/*
 * Attached by hideNextFrameProgress: when the shrink animation ends, it makes the next-frame
 * progress bar INVISIBLE, which keeps its space. The start and repeat callbacks do nothing.
 */
package com.mitatix.stickfighter.views;

import android.view.View;
import android.view.animation.Animation;

class NextFrameProgressHideListener implements Animation.AnimationListener {
    final EditorToolbar toolbar;

    NextFrameProgressHideListener(EditorToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        toolbar.nextFrameProgressBar
                .setVisibility(View.INVISIBLE);
    }
}
