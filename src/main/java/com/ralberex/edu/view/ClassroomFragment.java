/*
 * Shows a two-page classroom screen: a ViewPager holding an InteractiveClsRoomFragment at index 0
 * and a LiveClsRoomFragment at index 1, with two tappable titles above it. An ImageView marker
 * slides under the titles while the pager scrolls and settles under the selected title. The pager
 * listener routes scroll events to doPageScrolled and selection events to doPageSelected.
 * mCurrentPos records the selected page, so this fragment's resume and pause calls reach only the
 * visible child, and a page switch pauses one child before resuming the other.
 */
package com.ralberex.edu.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.edu.R;
import com.ralberex.edu.utils.DataUtil;
import com.ralberex.edu.view.utils.ClsRoomPagerAdapter;

import java.util.ArrayList;

public class ClassroomFragment extends Fragment {
	
	private static final String TAG = "ClassroomFragment";
	
	private static final int T_LENGTH = 44;//文字长度 2个汉字 
	
	private View mContentView;
	
	protected ViewPager mViewPager;
	private ArrayList<Fragment> mFragments;
	private ImageView mBackView;
	
	/**
	 * Pixel width given to both titles and the marker; a full one-page swipe moves the marker by
	 * exactly this distance.
	 */
	private int mWidth;//整个动画间距长度
	/**
	 * Marker edges while resting on the first page, read lazily on the first scroll because view
	 * positions are still zero before layout.
	 */
	private int mLeft;
	private int mRight;
	private int mCurrentPos;//当前位置
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is inflated once and reused. It is detached from any earlier parent because a
		// view that still has a parent cannot be added to a new container.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.classroom_fragment, container, false);
			initView();
		}
		ViewGroup vp = (ViewGroup) mContentView.getParent();
		if (vp != null) {
			vp.removeView(mContentView);
		}
		
		return mContentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// mCurrentPos starts at 0, so before any page change only the interactive child receives
		// lifecycle calls.
		if (mCurrentPos == 0) {
			((InteractiveClsRoomFragment)mFragments.get(0)).onResumeFragment();
        } else {
        	((LiveClsRoomFragment)mFragments.get(1)).onResumeFragment();
        }
	}
	
	@Override
    public void onPause() {
        super.onPause();
        
        if (mCurrentPos == 0) {
        	((InteractiveClsRoomFragment)mFragments.get(0)).onPauseFragment();
        } else {
        	((LiveClsRoomFragment)mFragments.get(1)).onPauseFragment();
        }
    }
	
	protected void doPageScrolled(int position, float positionOffset, int positionOffsetPixels) { 		
		// This is re-read whenever mLeft is still zero, so the captured edges come from a laid-out
		// title.
		if (mLeft == 0) {
			mLeft = mContentView.findViewById(R.id.title_one).getLeft();
			mRight = mLeft + mBackView.getWidth();
		}
		
		  // 滑动偏移量
        if (positionOffset != 0) {
        	// The offset runs from 0 to 1 across a swipe. For example, with mWidth 200 px and
        	// positionOffset 0.5, r is 100 and the marker is laid out from mLeft+100 to
        	// mRight+100.
        	int r = (int)(mWidth * positionOffset);
        	// A very small offset truncates r to 0, and the marker is left where it is.
        	if (r <= 0) {
        		return;
        	}
        	mBackView.layout(mLeft + r, mBackView.getTop(), mRight + r, mBackView.getBottom());
        }
	}
	
	protected void doPageSelected(int position) {	
	    mCurrentPos = position;
	       
	    // addRule replaces any earlier ALIGN_LEFT rule. Setting new layout params requests a
	    // layout, which drops the manual layout() offset applied while scrolling.
	    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBackView.getLayoutParams();   
	    if (position == 0) {
	    	layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.title_one);
	    } else {
	    	layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.title_two);
	    }    
	    mBackView.setLayoutParams(layoutParams);
	    
	    InteractiveClsRoomFragment iClsroom = (InteractiveClsRoomFragment)mFragments.get(0);
	    LiveClsRoomFragment lClsroom = (LiveClsRoomFragment)mFragments.get(1);
	    // The page being left is paused before the new one resumes.
	    if (position == 0) {
	        lClsroom.onPauseFragment();
	        iClsroom.onResumeFragment();
	    } else {
	        iClsroom.onPauseFragment();
	        lClsroom.onResumeFragment();
	    }
	}

	private void initView() {
	    mViewPager = (ViewPager) mContentView.findViewById(R.id.pager);
	    mFragments = new ArrayList<Fragment>();
        mFragments.add(new InteractiveClsRoomFragment());
        mFragments.add(new LiveClsRoomFragment());
        FragmentPagerAdapter pagerAdapter = new ClsRoomPagerAdapter(getFragmentManager(),
        		mFragments);
        // The listener is attached before the adapter, so it is in place for the pager's first
        // callbacks.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {		
			@Override
			public void onPageSelected(int position) {
				doPageSelected(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				ClassroomFragment.this.doPageScrolled(position, positionOffset, positionOffsetPixels);		
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
        
        mViewPager.setAdapter(pagerAdapter);
        
        //两个按钮
        TextView title1 = (TextView) mContentView.findViewById(R.id.title_one);
        TextView title2 = (TextView) mContentView.findViewById(R.id.title_two);
        mBackView = (ImageView) mContentView.findViewById(R.id.tbg);
        
        title1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0, true);
			}
		});
        title2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1, true);
			}
		});
      //动画
        mWidth = 2 * DataUtil.sp2px(T_LENGTH);
        //动态标题栏宽度, 系数暂定44 * 2
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title1.getLayoutParams();
        // mWidth is twice sp2px(T_LENGTH). Both titles get this width so the marker lines up with
        // either one.
        layoutParams.width = mWidth;
        title1.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) title2.getLayoutParams();
        layoutParams2.width = mWidth;
        title2.setLayoutParams(layoutParams2);
        //选择标记
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) mBackView.getLayoutParams();
        // The marker matches the title width so it covers exactly one title.
        layoutParams3.width = mWidth;
        mBackView.setLayoutParams(layoutParams3);
	}
	
}
