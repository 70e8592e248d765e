/*
 * Shows the playback speed chosen on the key frame rate slider by looking up the label at the
 * slider's progress.
 */
package com.mitatix.stickfighter.fragments;

import android.widget.SeekBar;

class KeyFpsSeekListener implements SeekBar.OnSeekBarChangeListener {

    final SequencePlayerFragment owner;

    KeyFpsSeekListener(SequencePlayerFragment player) {
        owner = player;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // speedLabels pairs with keyFpsValues by index, so progress 3 (4 key frames per second)
        // shows "2x".
        String s = owner.speedLabels[progress];
        owner.keyFpsValueText.setText(s);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
