/*
 * Pager adapter for tabbed pages, with pages and titles kept in two parallel lists that share an
 * index. ModifyFigureDialog uses it for its color and size tabs. Add every page with addPage
 * before setting the adapter on a ViewPager.
 */
package com.mitatix.stickfighter.transfer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/* package */ class TabPagerAdapter extends FragmentPagerAdapter {
    private final List fragments = new ArrayList();
    private final List titles = new ArrayList();

    public TabPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    public void addPage(Fragment page, String title) {
        fragments.add(page);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        // These titles become the tab labels when a TabLayout is set up with the pager.
        return (CharSequence) titles.get(position);
    }
}
