/*
 * Binds play records to list rows: a title, either the saved play position or a completed label, a
 * thumbnail, and a checkbox that shows only in edit mode. The time pattern is built once in the
 * constructor and reused for every row.
 */
package com.ralberex.edu.view.utils;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralberex.edu.R;
import com.ralberex.edu.utils.DataUtil;
import com.ralberex.edu.utils.PlayRecordEntity;
import com.ralberex.edu.utils.RequestManager;
import com.ralberex.edu.view.AnyvCheckBox;

import java.util.ArrayList;

public class PlayRecordAdapter extends BaseAdapter {

	private ArrayList<PlayRecordEntity> mList;
	private boolean mEditable;
	
	private LayoutInflater mInflater;
	private String mTimeFormat;
	private String mPosFormat;
	private ImageLoader mImageLoader;
	
	private static class ViewHolder {
		public AnyvCheckBox mCheckbox;
		public NetworkImageView mThumbnail;
		public TextView mTitle;
		public TextView mTime;
	}
	

	public PlayRecordAdapter(ArrayList<PlayRecordEntity> list, 
			LayoutInflater inflater) {
		Resources res = DataUtil.getResources();
		mPosFormat = res.getString(R.string.current_play_pos);
		mTimeFormat = res.getString(R.string.time_formate);
		// Fills the resource's three placeholders with "%02d", so the result is itself a format
		// string of three two-digit fields, later filled by DataUtil.secondsToString.
		mTimeFormat = String.format(mTimeFormat, "%02d", 
				"%02d", "%02d");
		mList = list;
		mInflater = inflater;
		
		mImageLoader = RequestManager.getInstance().getImageLoader();
	}

	/**
	 * Only the reference is swapped; the list redraws after the caller notifies the adapter.
	 */
	public void setList(ArrayList<PlayRecordEntity> mList) {
		this.mList = mList;
	}

	public void setEditable(boolean editable) {
		// Rows change only when they are rebound, so callers refresh the list after toggling.
		mEditable = editable;
	}
	
	public boolean isEditable() {
		return mEditable;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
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
	public View getView(int pos, View contentView, ViewGroup parent) {
		ViewHolder vh = null;
		
		if (contentView == null) {
			vh = new ViewHolder();
			contentView = mInflater.inflate(R.layout.play_record_item, null);
			vh.mCheckbox = (AnyvCheckBox) contentView.findViewById(R.id.ckbox);
			vh.mThumbnail = (NetworkImageView) contentView.findViewById(R.id.thumbnail);
			vh.mTitle = (TextView) contentView.findViewById(R.id.title);
			vh.mTime = (TextView) contentView.findViewById(R.id.time);
			
			vh.mThumbnail.setDefaultImageResId(R.mipmap.ic_cw_thumb_default);
			vh.mThumbnail.setErrorImageResId(R.mipmap.ic_cw_thumb_default);
			
			contentView.setTag(vh);
		} else {
			vh = (ViewHolder) contentView.getTag();
		}
		
		PlayRecordEntity item = mList.get(pos);
		
		vh.mTitle.setText(item.getTitle());
		int time = item.getTime();
		// A time of -1 marks a finished record and shows the completed label instead of a
		// position.
		if (-1 == time) {
			vh.mTime.setText(R.string.play_complete);
		} else {
			vh.mTime.setText(String.format(mPosFormat, DataUtil.secondsToString(time, mTimeFormat)));
		}
		
		int visibility = View.GONE;
		// The checked state is copied only in edit mode; outside it, the box is hidden, so any
		// stale state on a recycled row is never seen.
		if (mEditable) {
			visibility = View.VISIBLE;
			vh.mCheckbox.setChecked(item.isSelected());
		}
		vh.mCheckbox.setVisibility(visibility);
		vh.mThumbnail.setImageUrl(item.getPicUrl(), mImageLoader);
		
		return contentView;
	}

}
