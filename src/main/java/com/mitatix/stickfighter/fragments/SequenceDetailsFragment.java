/*
 * Shows the title of the globally current sequence and wires the play and save-as-video cards to
 * their click listeners. Saving goes through saveVideo, which checks the external-storage write
 * permission; if it is denied it requests it with code 15, and onRequestPermissionsResult calls
 * saveVideo again after a grant, which then shows the video dialog. Sequence.getCurrent must be
 * set before the view is created.
 */
package com.mitatix.stickfighter.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.transfer.CreateVideoDialog;
import com.mitatix.stickfighter.util.ViewUtils;

public class SequenceDetailsFragment extends Fragment {

    public static SequenceDetailsFragment newInstance() {
        return new SequenceDetailsFragment();
    }

    public SequenceDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sequence_details, container, false);

        // Setup title text view.
        ViewUtils.setTextViewText(view, R.id.titleTextView, Sequence.getCurrent().getName());

        // Set click handling for the cards.
        CardView playCardView = (CardView) view.findViewById(R.id.playCardView);
        playCardView.setOnClickListener(new PlayVideoClickListener(this));

        CardView saveAsVideoCardView = (CardView) view.findViewById(R.id.saveAsVideoCardView);
        saveAsVideoCardView.setOnClickListener(new SaveVideoClickListener(this));

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 15 must match the code used in saveVideo; a denial, or an empty result array as on a
            // cancelled request, does nothing.
            case 15: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveVideo();
                }
            }
        }
    }

    final void saveVideo() {
        int permissionCheck = ContextCompat.checkSelfPermission( this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE );
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            // The request is asynchronous; the answer arrives in onRequestPermissionsResult of
            // this fragment because the fragment's own requestPermissions is used.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 15);
        } else {

            // Save video
            new CreateVideoDialog().show(getFragmentManager(), "CreateVideoDialogTag" );
        }
    }
}
