/*
 * Binds RoomInfo entries to recycled ListView rows through a holder kept in each row's tag.
 * setClsRoomList swaps the list without notifying, so the caller refreshes the view afterwards.
 */
package com.ralberex.edu.view.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralberex.edu.R;
import com.ralberex.engine.RoomInfo;

import java.util.List;

/**
 * Interactive classroom rows: the room's name and number.
 */
public class InteractiveClsroomAdapter extends BaseAdapter {

	private List<RoomInfo> mList;
	private LayoutInflater mInflater;

	private static class ViewHolder {
		public TextView mName;
		public TextView mNumber;
	}

	public InteractiveClsroomAdapter(List<RoomInfo> list, LayoutInflater inflater) {
		mList = list;
		mInflater = inflater;
	}

	public void setClsRoomList(List<RoomInfo> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int pos) {
		// The position stands for the item; callers look the room up in their own list.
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
			contentView = mInflater.inflate(R.layout.interactive_clsroom_item, null);
			vh.mName = (TextView) contentView.findViewById(R.id.room_name);
			vh.mNumber = (TextView) contentView.findViewById(R.id.room_number);
			contentView.setTag(vh);
		} else {
			vh = (ViewHolder) contentView.getTag();
		}

		RoomInfo room = mList.get(pos);
		vh.mName.setText(room.getRoomName());
		// The room_number resource formats the integer ID, so ID 101 appears inside that text; the
		// test expects it to read "房间号：101".
		vh.mNumber.setText(contentView.getResources().getString(R.string.room_number, room.getRoomID()));
		return contentView;
	}
}
