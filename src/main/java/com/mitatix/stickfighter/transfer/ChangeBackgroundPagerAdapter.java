/*
 * Pager adapter whose pages and titles sit in two parallel lists that share an index. Add every
 * page with addPage before giving the adapter to a ViewPager, since getCount just reports the list
 * size.
 */
package com.mitatix.stickfighter.transfer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/* package */ class ChangeBackgroundPagerAdapter extends FragmentStatePagerAdapter {
    private final List fragments = new ArrayList();
    private final List titles = new ArrayList();

    public ChangeBackgroundPagerAdapter(FragmentManager manager) {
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
        // This title belongs to the page at the same index in fragments.
        return (CharSequence) titles.get(position);
    }
}
