/*
 * Handles clicks on the play card of the details screen by checking the globally current sequence,
 * then either showing a snackbar or posting a frame-draw event on the default EventBus and
 * starting the player activity.
 */
package com.mitatix.stickfighter.fragments;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.activities.SequencePlayerActivity;
import com.mitatix.stickfighter.event.EventType;
import com.mitatix.stickfighter.event.TypedEvent;
import com.mitatix.stickfighter.figures.Sequence;

import de.greenrobot.event.EventBus;

// Plays video when clicked.
class PlayVideoClickListener implements View.OnClickListener {

    /**
     * Used only to resolve the snackbar string.
     */
    final SequenceDetailsFragment fragment;

    PlayVideoClickListener(SequenceDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {      // Require minimum 2 frames to play the video.
        // With 0 or 1 frames only the snackbar appears and no activity starts.
        if (Sequence.getCurrent().getFrames().size() < 2) {
            Snackbar.make(view, fragment.getString(R.string.minimum_frames_to_play_video), Snackbar.LENGTH_LONG).show();
        } else {
            EventBus.getDefault().post(new TypedEvent(EventType.FRAME_DRAW));

            // Play video
            Intent intent = new Intent(view.getContext(), SequencePlayerActivity.class);
            view.getContext().startActivity(intent);
        }
    }
}
