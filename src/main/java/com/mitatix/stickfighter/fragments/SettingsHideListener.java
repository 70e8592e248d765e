/*
 * Listens to the settings panel's shrink animation and marks the panel INVISIBLE when it ends.
 * hideSettings checks that state to avoid animating a panel that is already hidden.
 */
package com.mitatix.stickfighter.fragments;

import android.view.View;
import android.view.animation.Animation;

class SettingsHideListener implements Animation.AnimationListener {

    final SequencePlayerFragment owner;

    SettingsHideListener(SequencePlayerFragment player) {
        owner = player;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.settingsMenuContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
