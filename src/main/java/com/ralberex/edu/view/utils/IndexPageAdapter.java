/*
 * Backs a ViewPager with a list of fragments built by the caller; FragmentPagerAdapter calls
 * getItem only when no fragment is already attached for that position and keeps created pages in
 * memory.
 */
package com.ralberex.edu.view.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager, one fragment each, in list order.
 */
public class IndexPageAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mFragments;

    public IndexPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
