/*
 * Opens the settings panel; the fragment posts it 300 ms after building its view.
 */
package com.mitatix.stickfighter.fragments;

class ShowSettingsTask implements Runnable {

    final SequencePlayerFragment owner;

    ShowSettingsTask(SequencePlayerFragment player) {
        owner = player;
    }

    @Override
    public void run() {
        owner.showSettings();
    }
}
