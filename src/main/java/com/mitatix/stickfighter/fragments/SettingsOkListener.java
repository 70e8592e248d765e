/*
 * OK button of the settings panel. It saves the chosen slider indexes and the repeat flag to
 * shared preferences and copies the matching rates into the fragment. Only when something changed
 * does it restart from segment 0 with reloaded buffers and the first frame drawn. The panel closes
 * in every case.
 */
package com.mitatix.stickfighter.fragments;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.view.View;

import com.mitatix.stickfighter.StickFighterApplication;

class SettingsOkListener implements View.OnClickListener {

    final SequencePlayerFragment owner;

    SettingsOkListener(SequencePlayerFragment player) {
        owner = player;
    }

    @Override
    public void onClick(View v) {
        int fpsIndex = owner.fpsSeekBar.getProgress();
        int keyFpsIndex = owner.keyFpsSeekBar.getProgress();
        boolean repeat = owner.repeatSwitch.isChecked();
        SharedPreferences.Editor prefs = StickFighterApplication.getSharedPrefs().edit();
        // These keys match the fragment's preference keys, and the stored values are slider
        // indexes, not rates.
        prefs.putInt("PlayerFPS", fpsIndex);
        prefs.putInt("PlayerKeyFPS", keyFpsIndex);
        prefs.putBoolean("PlayerRepeat", repeat);
        prefs.apply();

        boolean changed = false;
        // Compared before the fields are overwritten below; otherwise no change could ever be
        // detected.
        if (owner.frameRate != owner.fpsValues[fpsIndex] ||
                owner.keyFrameRate != owner.keyFpsValues[keyFpsIndex] ||
                repeat != owner.repeat) {
            changed = true;
        }
        owner.frameRate = owner.fpsValues[fpsIndex];
        owner.keyFrameRate = owner.keyFpsValues[keyFpsIndex];
        owner.repeat = repeat;

        if (changed) {
            owner.segmentIndex = 0;
            owner.frameIndex = 0;
            // Reloads both buffers and the duration labels using the new rates.
            owner.applyPlaybackSettings();

            Canvas c = owner.textureView.lockCanvas();
            owner.drawFrame(c, owner.firstFrame);
            owner.textureView.unlockCanvasAndPost(c);
        }

        owner.hideSettings();
    }
}
