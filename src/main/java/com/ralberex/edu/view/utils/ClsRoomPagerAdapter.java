package com.ralberex.edu.view.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * The classroom tab's two pages; IndexPageAdapter holds the code.
 */
public class ClsRoomPagerAdapter extends IndexPageAdapter {

    /**
     * The list is kept as given, and its order is the page order.
     */
    public ClsRoomPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments);
    }
}
