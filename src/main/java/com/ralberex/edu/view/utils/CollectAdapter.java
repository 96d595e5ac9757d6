/*
 * Binds a list of collected courseware entries to recycled ListView rows, keeping each row's views
 * in a holder stored as the row's tag. The owner swaps data with setList and toggles edit mode
 * with setEditable; neither calls notifyDataSetChanged, so the caller must do so for the change to
 * show.
 */
package com.ralberex.edu.view.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralberex.edu.R;
import com.ralberex.edu.utils.CWCollectEntity;
import com.ralberex.edu.utils.DataUtil;
import com.ralberex.edu.utils.RequestManager;
import com.ralberex.edu.view.AnyvCheckBox;

import java.util.ArrayList;

/**
 * Favourite rows, laid out like the play records: thumbnail, title and the time it was collected;
 * in edit mode each row shows a checkbox that reflects the entry's selection.
 */
public class CollectAdapter extends BaseAdapter {

	private ArrayList<CWCollectEntity> mList;
	private boolean mEditable;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	private static class ViewHolder {
		public AnyvCheckBox mCheckbox;
		public NetworkImageView mThumbnail;
		public TextView mTitle;
		public TextView mTime;
	}

	public CollectAdapter(ArrayList<CWCollectEntity> list, LayoutInflater inflater) {
		mList = list;
		mInflater = inflater;
		mImageLoader = RequestManager.getInstance().getImageLoader();
	}

	public void setList(ArrayList<CWCollectEntity> list) {
		mList = list;
	}

	public void setEditable(boolean editable) {
		mEditable = editable;
	}

	public boolean isEditable() {
		return mEditable;
	}

	@Override
	public int getCount() {
		// A null list counts as no rows, so getView is only asked for rows once a list is set.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position, not the entity, so callers index their own list to reach the
		// entry.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View contentView, ViewGroup parent) {
		ViewHolder vh;
		if (contentView == null) {
			vh = new ViewHolder();
			// Inflating with a null parent means the root's layout_width and layout_height from
			// the XML are not applied.
			contentView = mInflater.inflate(R.layout.play_record_item, null);
			vh.mCheckbox = (AnyvCheckBox) contentView.findViewById(R.id.ckbox);
			vh.mThumbnail = (NetworkImageView) contentView.findViewById(R.id.thumbnail);
			vh.mTitle = (TextView) contentView.findViewById(R.id.title);
			vh.mTime = (TextView) contentView.findViewById(R.id.time);
			// Placeholder and error image are the same default thumbnail, so a missing or failed
			// URL looks like one still loading.
			vh.mThumbnail.setDefaultImageResId(R.mipmap.ic_cw_thumb_default);
			vh.mThumbnail.setErrorImageResId(R.mipmap.ic_cw_thumb_default);
			contentView.setTag(vh);
		} else {
			vh = (ViewHolder) contentView.getTag();
		}

		CWCollectEntity item = mList.get(pos);
		vh.mTitle.setText(item.getTitle());
		vh.mTime.setText(DataUtil.formatTime(item.getTime()));
		// Visibility is set on every bind because a recycled row may still show the checkbox from
		// edit mode; the checked state is refreshed only while editable.
		int visibility = View.GONE;
		if (mEditable) {
			visibility = View.VISIBLE;
			vh.mCheckbox.setChecked(item.isSelected());
		}
		vh.mCheckbox.setVisibility(visibility);
		// On a recycled view, NetworkImageView drops the request it had for the previous URL, so a
		// late thumbnail does not land on this row.
		vh.mThumbnail.setImageUrl(item.getPicUrl(), mImageLoader);
		return contentView;
	}
}
