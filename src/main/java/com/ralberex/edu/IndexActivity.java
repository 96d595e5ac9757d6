/*
 * Shows a four-page swipeable intro, each page an IndexFragment given one image resource, above a
 * grid of indicator dots. Each page change calls setSelectedPage, which rebuilds the dot states
 * with only the current page marked and shows the start button only on the last page; pressing
 * that button closes the activity.
 */
package com.ralberex.edu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.ralberex.edu.utils.CommonConstant;
import com.ralberex.edu.view.IndexFragment;
import com.ralberex.edu.view.utils.IndexPageAdapter;
import com.ralberex.edu.view.utils.IndexPageIndicatorAdapter;

import java.util.ArrayList;

public class IndexActivity extends FragmentActivity {
    /**
     * Number of intro pages and indicator dots; the image switch in initView covers indexes 0 to
     * 3.
     */
    private static final int INDEX_COUNT = 4;
    private ArrayList<Boolean> mIndicatorData;
    private Button mStart;
    private IndexPageIndicatorAdapter mIndicatorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_activity);
        initView();
    }

    protected void setSelectedPage(int sel) {
        // The list is refilled in place, then the adapter is notified; sel 3 gives [false, false,
        // false, true] and makes the start button visible, since 3 is INDEX_COUNT - 1.
        mIndicatorData.clear();
        for (int i = 0; i < INDEX_COUNT; i ++) {
            if (i == sel) {
                mIndicatorData.add(true);
            } else {
                mIndicatorData.add(false);
            }
        }
        mIndicatorAdapter.notifyDataSetChanged();
        if (sel == (INDEX_COUNT - 1)) {
            mStart.setVisibility(View.VISIBLE);
        } else {
            mStart.setVisibility(View.GONE);
        }
    }

    private void initView() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        mStart = (Button)findViewById(R.id.btn_start);
        GridView pagerGrid = (GridView)findViewById(R.id.paper_index);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setSelectedPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < INDEX_COUNT; i ++) {
            Fragment fragment = new IndexFragment();
            Bundle args = new Bundle();
            // Default for an index the switch does not match; each fragment gets its image id in
            // its arguments under INDEX_PAGE_RES_ID.
            int resid = R.mipmap.index_1;
            switch (i) {
                case 0:
                    resid = R.mipmap.index_1;
                    break;
                case 1:
                    resid = R.mipmap.index_2;
                    break;
                case 2:
                    resid = R.mipmap.index_3;
                    break;
                case 3:
                    resid = R.mipmap.index_4;
                    break;
            }
            args.putInt(CommonConstant.INDEX_PAGE_RES_ID, resid);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        viewPager.setAdapter(new IndexPageAdapter(getSupportFragmentManager(), fragments));
        mIndicatorData = new ArrayList<>();
        // The first dot starts marked to match the pager's initial page 0, before any page change
        // arrives.
        mIndicatorData.add(true);
        for (int i = 1; i < INDEX_COUNT; i ++) {
            mIndicatorData.add(false);
        }
        mIndicatorAdapter = new IndexPageIndicatorAdapter(mIndicatorData, getLayoutInflater());
        pagerGrid.setAdapter(mIndicatorAdapter);
        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the last page shows this button; it just closes the intro.
                finish();
            }
        });
    }
}
