/*
 * Handles the home screen's add button by looking up the fragment behind the pager's current tab
 * and asking it to show its create dialog. Tab 0 holds the sequence list and tab 1 the custom
 * figure list.
 */
package com.mitatix.stickfighter.activities;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mitatix.stickfighter.fragments.CustomFigureListFragment;
import com.mitatix.stickfighter.fragments.SequenceListFragment;

class HomeTabClickListener implements View.OnClickListener {
    final HomeScreenActivity activity;

    HomeTabClickListener(HomeScreenActivity activity) {
        this.activity = activity;
    }

    public Fragment getTabFragment(ViewPager viewPager, int position) {
        // The tag is built by the activity from the pager id and position, so it must match the
        // tag under which the pager's fragments were registered.
        String fragmentTag = activity.makeFragmentTag(viewPager.getId(), position);
        return activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    @Override
    public void onClick(View v) {
        // Positions other than 0 and 1 do nothing; a null lookup result for either tab would fail
        // on the cast call below.
        switch (activity.viewPager.getCurrentItem()) {
            case 0: // Sequences tab
                SequenceListFragment fragment = (SequenceListFragment) getTabFragment(activity.viewPager, 0);
                fragment.showCreateSequenceDialog();
                break;
            case 1: // Custom figures list
                CustomFigureListFragment customFigureFragment = (CustomFigureListFragment) getTabFragment(activity.viewPager, 1);
                customFigureFragment.showCreateDialog();
                break;
        }
    }
}
