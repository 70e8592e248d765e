package com.mitatix.stickfighter.fragments;

import android.view.View;

/**
 * Click listener for the add sequence button.
 *
 */
class ButtonClickListener implements View.OnClickListener {

    final AddSequenceFragment owner;

    /**
     * Create a new instance of the button listener.
     *
     * @param owner the fragment that instantiated this listener
     */
    ButtonClickListener(AddSequenceFragment owner) {
        this.owner = owner;
    }

    /**
     * Each click calls addFigure on the owning fragment, once per click.
     */
    @Override
    public void onClick(View v) {
        this.owner.addFigure();
    }
}
