/*
 * A cancelable dialog that lists the users in a room. Each row shows a nickname, a mobile or PC
 * terminal icon, and a media icon that is on when video or audio is being broadcast. The first
 * setUserList call creates the adapter; each later call swaps the list and redraws.
 */
package com.ralberex.edu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralberex.edu.R;
import com.ralberex.edu.utils.RoomUser;
import com.ralberex.engine.CommonDefine;

import java.util.ArrayList;

public class InteractiveClsroomUserView extends Dialog {
	private static final String TAG = "InteractiveClsroomUserView";
	private LayoutInflater mInflater;
	private ListView mListView;
	private UserAdapter mUserAdapter;

	public InteractiveClsroomUserView(Context context) {
		super(context);
		init(context);
	}

	public InteractiveClsroomUserView(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	/**
	 * The first call builds and attaches the adapter; later calls keep the adapter, swap its list
	 * and notify it, so the rows redraw without a new adapter.
	 */
	public void setUserList(ArrayList<RoomUser> list) {
		if (null == mUserAdapter) {
			mUserAdapter = new UserAdapter(list, mInflater);
			mListView.setAdapter(mUserAdapter);
		} else {
			mUserAdapter.setRoomUserList(list);
			mUserAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The list is held as passed in, so changes the caller makes to it show up at the next redraw.
	 */
	private static class UserAdapter extends BaseAdapter{

		private ArrayList<RoomUser> mRoomUserList;
		private LayoutInflater mInflater;

		public UserAdapter(ArrayList<RoomUser> list, LayoutInflater inflater) {
			mRoomUserList = list;
			mInflater = inflater;
		}

		public void setRoomUserList(ArrayList<RoomUser> list) {
			mRoomUserList = list;
		}
		
		@Override
		public int getCount() {
			// A null list gives zero rows, so setUserList(null) shows an empty list.
			return null == mRoomUserList ? 0  : mRoomUserList.size();
		}

		/**
		 * Returns the position, not the RoomUser; callers that need the user must index the list
		 * themselves.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated and their child views cached in a ViewHolder tag; recycled
			// rows reuse that holder instead of calling findViewById again.
			if(null == convertView){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.interactive_clsroom_user_item, null);
				holder.mUserName = (TextView) convertView
						.findViewById(R.id.item_text);
				holder.mMediaState = (ImageView) convertView.findViewById(R.id.media_state);
				holder.mTerminalType = (ImageView) convertView.findViewById(R.id.item_terminal);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			RoomUser ru = mRoomUserList.get(position);
			// 终端类型 3 显示为移动端
			if(ru.getUserInfo().getTerminalType() == CommonDefine.TERMINAL_TYPE_MOBILE){
				holder.mTerminalType.setImageResource(R.mipmap.ic_type_mobile);
			}else{
				holder.mTerminalType.setImageResource(R.mipmap.ic_type_pc);
			}
			holder.mUserName.setText(ru.getUserInfo().getNickName());
			// The user counts as active if either video or audio is broadcast.
			int videoState = ru.getMediaState(CommonDefine.MEDIA_TYPE_VIDEO);
			int audioState = ru.getMediaState(CommonDefine.MEDIA_TYPE_AUDIO);
			// 音频或视频状态为 2 时显示为开启
			if(videoState == CommonDefine.MEDIA_STATE_DONE 
					|| audioState == CommonDefine.MEDIA_STATE_DONE){
				holder.mMediaState.setImageResource(R.mipmap.ic_media_state_on);
			}else{
				holder.mMediaState.setImageResource(R.mipmap.ic_media_state_off);
			}
			return convertView;
		}
		public class ViewHolder{
			TextView mUserName;
			ImageView mMediaState;
			ImageView mTerminalType;
		}
	}

	
	/**
	 * The dialog closes with back or with a touch outside; the inflater is taken from the
	 * constructor's context for the row views.
	 */
	private void init(Context context) {
		setContentView(R.layout.interactive_clsroom_user_view);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		mInflater = LayoutInflater.from(context);
		mListView = (ListView) findViewById(R.id.user_list_view);
	}
}
