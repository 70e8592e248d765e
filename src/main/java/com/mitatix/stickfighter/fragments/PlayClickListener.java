/*
 * Handles clicks on the play/pause control. It toggles playback only once the first frame buffer
 * holds frames, and otherwise shows a short loading message.
 */
package com.mitatix.stickfighter.fragments;

import android.view.View;
import android.widget.Toast;

import com.mitatix.stickfighter.activities.R;

class PlayClickListener implements View.OnClickListener {

    final SequencePlayerFragment owner;

    PlayClickListener(SequencePlayerFragment player) {
        owner = player;
    }

    @Override
    public void onClick(View v) {
        // FrameLoaderTask clears firstFrames before refilling it, so it can be empty while a load
        // is running.
        if (owner.firstFrames != null && !owner.firstFrames.isEmpty()) {
            owner.togglePlayback();
        } else {
            Toast.makeText(v.getContext(), R.string.play_loading_frames,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
