/*
 * Pager adapter fixed at three tabs: a subclass supplies a fragment and a title per position. The
 * tab count is the length of a cached title array, so the first getCount or getPageTitle call runs
 * getTitle(0), getTitle(1) and getTitle(2).
 */
package com.albevia.fibre.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public abstract class ThreeTabViewPagerAdapter extends FragmentPagerAdapter {
    private CharSequence[] mTitles;

    public abstract Fragment getFragment(int position);
    public abstract String getTitle(int position);

    public ThreeTabViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Cached after the first call; getTitle is not called again.
     */
    private CharSequence[] getTitles() {
        if (mTitles == null) {
            mTitles = new CharSequence[] {
                getTitle(0),
                getTitle(1),
                getTitle(2),
            };
        }
        return mTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitles()[position];
    }

    /**
     * Always 3; it is derived from the title array rather than stated.
     */
    @Override
    public int getCount() {
        return getTitles().length;
    }
}
