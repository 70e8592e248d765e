package com.mitatix.stickfighter.activities;

import android.content.Intent;
import android.os.Bundle;

import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.fragments.FrameListFragment;
import com.mitatix.stickfighter.fragments.SequenceDetailsFragment;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;

/**
 * Details of the sequence whose id comes as the "SequenceId" extra: its title, play and video
 * cards, and the grid of its frames.
 */
public class SequenceDetailsActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sequence_details;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // The fragments read the current sequence when they build their views, which after a
        // recreation happens within super.onCreate.
        Sequence.setCurrent(GameRepositoryHolder.getInstance().getSequenceById(getIntent().getIntExtra("SequenceId", -1)));

        super.onCreate(savedInstance);

        if (savedInstance == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.sequenceDetailsContainer, SequenceDetailsFragment.newInstance())
                    .add(R.id.frameListContainer, FrameListFragment.newInstance())
                    .commit();
        }
    }

    /**
     * The frame grid starts the frame editor from this activity, so the result goes to the grid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            getSupportFragmentManager().findFragmentById(R.id.frameListContainer).onActivityResult(requestCode, resultCode, data);
        }
    }
}
