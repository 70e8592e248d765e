/*
 * Attached by hidePreviousFrameProgress: when the shrink animation ends, it makes the
 * previous-frame progress bar INVISIBLE, which keeps its space. The start and repeat callbacks do
 * nothing.
 */
package com.mitatix.stickfighter.views;

import android.view.View;
import android.view.animation.Animation;

class PreviousFrameProgressHideListener implements Animation.AnimationListener {
    final EditorToolbar toolbar;

    PreviousFrameProgressHideListener(EditorToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        toolbar.previousFrameProgressBar
                .setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
