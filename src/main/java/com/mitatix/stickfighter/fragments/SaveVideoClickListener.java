/*
 * Handles clicks on the save-as-video card: fewer than two frames in the current sequence give a
 * snackbar, otherwise the fragment's saveVideo takes over.
 */
package com.mitatix.stickfighter.fragments;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.figures.Sequence;

// Shows dialog to save video when clicked.
class SaveVideoClickListener implements View.OnClickListener {

    final SequenceDetailsFragment fragment;

    SaveVideoClickListener(SequenceDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (Sequence.getCurrent().getFrames().size() < 2) {
            Snackbar.make(view, fragment.getString(R.string.minimum_frames_to_create_video), Snackbar.LENGTH_LONG).show();
        } else {
            // saveVideo may first ask for the storage permission before showing the dialog.
            fragment.saveVideo();
        }
    }
}
