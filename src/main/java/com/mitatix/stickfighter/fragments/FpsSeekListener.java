/*
 * Shows the frame rate chosen on the settings slider: the slider's progress indexes the owner's
 * fpsValues, and that number is written to the label.
 */
package com.mitatix.stickfighter.fragments;

import android.widget.SeekBar;

class FpsSeekListener implements SeekBar.OnSeekBarChangeListener {

    final SequencePlayerFragment owner;

    FpsSeekListener(SequencePlayerFragment player) {
        owner = player;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress must stay within fpsValues; showSettings sets the slider maximum to its last
        // index, so progress 2 shows 48.
        int fps = owner.fpsValues[progress];
        owner.fpsValueText.setText(String.valueOf(fps));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
