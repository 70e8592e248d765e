/*
 * Inflates a form with a floating action button and, in addFigure, turns the entered title and the
 * screen's aspect ratio into a new stored sequence, adds a frame to it through the repository,
 * opens the details activity for that sequence id and finishes the hosting activity.
 */
package com.mitatix.stickfighter.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.activities.SequenceDetailsActivity;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;
import com.mitatix.stickfighter.util.ViewUtils;

public class AddSequenceFragment extends Fragment {

    public static AddSequenceFragment newInstance() {
        return new AddSequenceFragment();
    }

    public AddSequenceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_sequence, container, false);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new ButtonClickListener(this));

        return view;
    }

    final void addFigure() {
        Activity activity = getActivity();
        // getView returns null outside the span between onCreateView and onDestroyView, so this
        // must run while the form is shown.
        View view = getView();

        String title = ViewUtils.getEditTextText(view, R.id.titleEditText);
        ViewUtils.getEditTextText(view, R.id.descriptionEditText);
        ViewUtils.getEditTextText(view, R.id.creatorEditText);

        float screenAspectRatio = ViewUtils.getScreenAspectRatio(activity);
        Sequence sequence = GameRepositoryHolder.getInstance().createSequence(title, screenAspectRatio);
        GameRepositoryHolder.getInstance().addFrame(sequence.getId(), 0);

        Intent intent = new Intent(activity, SequenceDetailsActivity.class);
        // The id travels under the same "SequenceId" key that SequenceListFragment uses when it
        // opens this activity.
        intent.putExtra("SequenceId", sequence.getId());
        activity.startActivity(intent);

        // Finishing removes the form activity, so Back from the details screen does not return to
        // it.
        activity.finish();
    }
}
