/*
 * Click listener that does nothing; setting it still makes the view clickable, so clicks on it are
 * absorbed there.
 */
package com.mitatix.stickfighter.fragments;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {

    final SequencePlayerFragment owner;

    EmptyClickListener(SequencePlayerFragment player) {
        owner = player;
    }

    @Override
    public void onClick(View v) {
        // No operation
    }
}
