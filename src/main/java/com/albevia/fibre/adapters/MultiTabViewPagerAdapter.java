/*
 * Pager adapter for any number of tabs, where a subclass supplies each position's fragment and
 * title and also getCount, which stays abstract here. Titles are collected once, on the first page
 * title request, by calling getTitle for every position below getCount. They are then served from
 * that cached array.
 */
package com.albevia.fibre.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.albevia.common.helpers.ArrayHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiTabViewPagerAdapter extends FragmentPagerAdapter {
    private CharSequence[] mTitles;

    public abstract Fragment getFragment(int position);
    public abstract String getTitle(int position);

    public MultiTabViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Built once, so if getCount grows later, asking for the title of a new position throws
     * ArrayIndexOutOfBoundsException.
     */
    private CharSequence[] getTitles() {
        if (mTitles == null) {
            List<CharSequence> list = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                list.add(getTitle(i));
            }
            mTitles = ArrayHelper.fromList(CharSequence.class, list);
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
}
