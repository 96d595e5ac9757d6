/*
 * A popup listing three video qualities: index 0 is high, 1 is normal and 2 is smooth.
 * setVideoQuality colours the chosen entry blue and the rest black. configQV hides the entries a
 * source lacks. A click calls the matching UIListener method, chosen by the index captured when
 * its listener was made.
 */
package com.ralberex.edu.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralberex.edu.R;

public class VideoQualityView extends PopupWindow {
	private static final String TAG = "VideoQualityView";
	
	private static final int VQ_NUM = 3;
	/**
	 * Static and set in init from resources, so all instances share them and they stay 0 until an
	 * instance has been built.
	 */
	private static int COLOR_BLACK = 0;
	private static int COLOR_BLUE = 0;
	
	private TextView[] mVideoQuality = new TextView[VQ_NUM];
	
	protected UIListener mUIListener;
	
	public VideoQualityView(Context context) {
		super(context);
		
		init(context);
	}
	
	public void setUIListener(UIListener li) {
		mUIListener = li;
	}
	
	/**
	 * A vq outside 0 to 2 leaves all three entries black.
	 */
	public void setVideoQuality(int vq) {
		int color;
		for (int i=0; i<VQ_NUM; ++i) {
			color = COLOR_BLACK;
			if (vq == i) {
				color = COLOR_BLUE;
			}
			mVideoQuality[i].setTextColor(color);
		}
	}
	
	public void configQV(int[] qv) {
		// Arrays of the wrong length are ignored; in the loop, 0 hides an entry and any other
		// value shows it, so {1, 0, 1} hides only normal.
		if (qv.length != VQ_NUM) {
			return;
		}
		
		int visibility;
		for (int i=0; i<VQ_NUM; ++i) {
			visibility = View.VISIBLE;
			if (qv[i] == 0) {
				visibility = View.GONE;
			}
			mVideoQuality[i].setVisibility(visibility);
		}
	}
	
	private void init(Context context) {
		View root = LayoutInflater.from(context).inflate(R.layout.video_quality_view, null);
		// Array slots must follow the index order that the click switch and setVideoQuality rely
		// on.
		mVideoQuality[0] = (TextView) root.findViewById(R.id.high);
		mVideoQuality[1] = (TextView) root.findViewById(R.id.normal);
		mVideoQuality[2] = (TextView) root.findViewById(R.id.smooth);
		
		setContentView(root);
		
		for (int i=0; i<VQ_NUM; ++i) {
			setOnClickListener(i);
		}
		
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        
        Resources res = context.getResources();
        COLOR_BLACK = res.getColor(R.color.color_black);
        COLOR_BLUE = res.getColor(R.color.color_blue);
	}
	
	/**
	 * index is final so each anonymous listener keeps the slot it was made for.
	 */
	private void setOnClickListener(final int index) {
		mVideoQuality[index].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mUIListener != null) {
					switch (index) {
					case 0:
						mUIListener.onVideoHigh();
						break;
					case 1:
						mUIListener.onVideoNormal();
						break;
					case 2:
						mUIListener.onVideoSmooth();
						break;
					}
				}
			}
		});
	}
	
	/**
	 * 播放界面事件
	 */
    public interface UIListener {
    	/**
    	 * 高清
    	 */
        void onVideoHigh();
        
        /**
         * 普清
         */
        void onVideoNormal();
        
        /**
         * 流畅
         */
        void onVideoSmooth();
    }
}
