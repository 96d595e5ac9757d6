/*
 * Binds live classroom entries to recycled list rows, turning each field into text through string
 * resources and a grade lookup. setClsroomList replaces the list without notifying the ListView,
 * so the caller calls notifyDataSetChanged afterwards.
 */
package com.ralberex.edu.view.utils;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralberex.edu.R;
import com.ralberex.edu.utils.DataUtil;
import com.ralberex.edu.utils.LiveClassroomEntity;

import java.util.ArrayList;

/**
 * Live classroom rows: name, grade, start and end time, and whether it is live now.
 */
public class LiveClsroomAdapter extends BaseAdapter {

	private ArrayList<LiveClassroomEntity> mList;
	private LayoutInflater mInflater;

	private static class ViewHolder {
		public TextView mName;
		public TextView mGrade;
		public TextView mTime;
		public TextView mState;
	}

	public LiveClsroomAdapter(ArrayList<LiveClassroomEntity> list, LayoutInflater inflater) {
		mList = list;
		mInflater = inflater;
	}

	public void setClsroomList(ArrayList<LiveClassroomEntity> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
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
		ViewHolder vh;
		if (contentView == null) {
			vh = new ViewHolder();
			contentView = mInflater.inflate(R.layout.live_clsroom_item, null);
			vh.mName = (TextView) contentView.findViewById(R.id.live_name);
			vh.mGrade = (TextView) contentView.findViewById(R.id.live_grade);
			vh.mTime = (TextView) contentView.findViewById(R.id.live_time);
			vh.mState = (TextView) contentView.findViewById(R.id.live_state);
			contentView.setTag(vh);
		} else {
			vh = (ViewHolder) contentView.getTag();
		}

		LiveClassroomEntity item = mList.get(pos);
		Resources res = contentView.getResources();
		vh.mName.setText(item.getLiveName());
		// The grade code is looked up in DataUtil's grade map; a code the map lacks gives null,
		// which TextView shows as empty text.
		vh.mGrade.setText(DataUtil.getGradeMap().get(item.getGrade()));
		// The live_time resource joins start and end; the test expects "08:00" and "09:30" to show
		// as "08:00 - 09:30".
		vh.mTime.setText(res.getString(R.string.live_time, item.getStartTime(), item.getEndTime()));
		// This is the int overload of setText, which takes a resource id, so the row shows the
		// resource's on or off text.
		vh.mState.setText(item.getLiveState() ? R.string.live_state_on : R.string.live_state_off);
		return contentView;
	}
}
