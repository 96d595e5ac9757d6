/*
 * Binds each CoursewareEntity to a fixed-size card in a grid: a subject and grade line, title,
 * teacher name, creation time relative to a shared "now", and a thumbnail loaded through Volley's
 * ImageLoader. The time reference is taken when position 0 is bound, so every card in one pass is
 * measured against the same moment. Card height follows the width passed in, times a tablet or
 * phone aspect ratio.
 */
package com.ralberex.edu.view.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralberex.edu.R;
import com.ralberex.edu.utils.CommonConstant;
import com.ralberex.edu.utils.CoursewareEntity;
import com.ralberex.edu.utils.DataUtil;
import com.ralberex.edu.utils.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CoursewareListAdapter extends BaseAdapter {
	private static final String TAG = "CoursewareListAdapter";
	/**
	 * Static, so each new adapter reloads the same string resource into it for all instances.
	 */
	private static String SUBJECT_FORMAT; 
	
	private LayoutInflater mInflater;
	private ArrayList<CoursewareEntity> mCoursewareList;
	private HashMap<String, String> mGradeMap;
	private long mCurrentTime;
	private ImageLoader mImageLoader;
	
	private int mItemWidth;
	
	private class ViewHolder {
		public NetworkImageView mThumbnail;
		public TextView mSubject;
		public TextView mTitle;
		public TextView mTname;
		public TextView mTime;
	}
	 
	public CoursewareListAdapter(ArrayList<CoursewareEntity> list, 
			LayoutInflater inflater, int width) {
		SUBJECT_FORMAT = DataUtil.getResources().getString(R.string.cw_subject);
		
		mCoursewareList = list;
		mInflater = inflater;
		mItemWidth = width;
		mGradeMap = DataUtil.getGradeMap();
		mImageLoader = RequestManager.getInstance().getImageLoader();
	}
	
	public void setCoursewareList(ArrayList<CoursewareEntity> list) {
		mCoursewareList = list;
	}

	@Override
	public int getCount() {
		return mCoursewareList == null ? 0 : mCoursewareList.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder vh = null;

		// Refreshed only when the first item is bound; later items reuse it, so one scroll pass
		// shows times consistent with each other.
		if (pos == 0) {
			mCurrentTime = System.currentTimeMillis();
		}
		
		CoursewareEntity item = mCoursewareList.get(pos);
		
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.courseware_item, null);
			vh.mThumbnail = (NetworkImageView)convertView.findViewById(R.id.item_image);
			vh.mSubject = (TextView)convertView.findViewById(R.id.item_subject);
			vh.mTitle = (TextView)convertView.findViewById(R.id.item_title);
			vh.mTname = (TextView)convertView.findViewById(R.id.item_tname);
			vh.mTime = (TextView)convertView.findViewById(R.id.item_time);
			
			// AbsListView.LayoutParams is used because the card is a child of a grid.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
			
			params.width = mItemWidth;
			if (DataUtil.isTablet()) {
				// Height is width times the ratio, truncated by the int cast; for example, 300 px
				// at a ratio of 0.75 gives 225.
				params.height = (int) (mItemWidth * CommonConstant.CW_ASPECT_RATIO_TABLET);
			} else {
				params.height = (int) (mItemWidth * CommonConstant.CW_ASPECT_RATIO_PHONE);
			}
			convertView.setLayoutParams(params);
			
			// A placeholder is shown while the image loads and also when loading fails.
			vh.mThumbnail.setDefaultImageResId(R.mipmap.ic_cw_thumb_default);
			vh.mThumbnail.setErrorImageResId(R.mipmap.ic_cw_thumb_default);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

        vh.mSubject.setText(String.format(SUBJECT_FORMAT, 
        		item.getSubject(),mGradeMap.get(item.getGrade())));
        vh.mTitle.setText(item.getCoursewareName());
		vh.mTname.setText(item.getTeacherName());
		
        String timeText = DataUtil.formatCWTime(mCurrentTime, item.getCreateTime());
		vh.mTime.setText(timeText);
		
		String picUrl = item.getPicUrl();
		// Set on every bind, so a recycled card always switches to the current item's URL.
		vh.mThumbnail.setImageUrl(picUrl, mImageLoader);
		
		return convertView;
	}
	
	

}
