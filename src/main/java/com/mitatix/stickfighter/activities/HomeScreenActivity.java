package com.mitatix.stickfighter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.mitatix.stickfighter.fragments.CustomFigureListFragment;
import com.mitatix.stickfighter.fragments.SequenceListFragment;

/**
 * Launcher: a sequences tab and a custom figures tab, with one button that creates an entry in
 * the tab that is showing.
 */
public class HomeScreenActivity extends BaseActivity {

    ViewPager viewPager;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_home_screen;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // An .sfa file that Android opened with this app arrives as the intent's data.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(SequenceListFragment.newInstance(getIntent().getData()), getString(R.string.tab_sequences));
        adapter.addFragment(new CustomFigureListFragment(), getString(R.string.tab_custom_figures));

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        findViewById(R.id.fab).setOnClickListener(new HomeTabClickListener(this));
    }

    /**
     * The tag FragmentPagerAdapter gives the page at position of the pager with viewId.
     */
    String makeFragmentTag(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + position;
    }

    /**
     * The tabs start their screens from this activity, so their results (file picked, sequence
     * or custom figure edited) are handed on to both tabs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        for (int position = 0; position < 2; position++) {
            Fragment tab = getSupportFragmentManager().findFragmentByTag(makeFragmentTag(viewPager.getId(), position));
            if (tab != null) {
                tab.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
