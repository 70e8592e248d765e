/*
 * Hosts a new AddSequenceFragment in the addFragmentContainer of its layout, which BaseActivity
 * inflates.
 */
package com.mitatix.stickfighter.activities;

import android.os.Bundle;

import com.mitatix.stickfighter.fragments.AddSequenceFragment;

public class AddSequenceActivity extends BaseActivity {

    public AddSequenceActivity() {
        super();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_add_sequence;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding here again would stack a second copy.
        if (savedInstance == null) {
            AddSequenceFragment fragment = AddSequenceFragment.newInstance();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.addFragmentContainer, fragment)
                    .commit();
        }
    }
}
