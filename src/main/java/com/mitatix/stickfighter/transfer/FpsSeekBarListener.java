/*
 * Keeps the video dialog's speed label and key frame interval in step with the seek bar. Progress
 * 0..5 indexes both arrays, so 2 gives 1.5x and interval 3; fromUser is ignored.
 */
package com.mitatix.stickfighter.transfer;

import android.widget.SeekBar;

class FpsSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    FpsSeekBarListener(CreateVideoDialog dialog) {
        this.dialog = dialog;
    }

    final CreateVideoDialog dialog;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String fpsValue = dialog.keyFpsLabels[progress];
        dialog.fpsValueTextView.setText(fpsValue);
        dialog.keyFrameInterval = dialog.keyFpsValues[progress];
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
