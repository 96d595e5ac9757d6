/*
 * A cancelable dialog that shows a list of strings as centered one-line rows, using the same
 * layout and list view as the room user dialog. Each constructor calls init, which reads the text
 * colour, font size and row height from resources. setDataList then installs a new adapter, and
 * setItemClickListener passes taps on to the caller.
 */
package com.ralberex.edu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralberex.edu.R;

import java.util.ArrayList;

public class KnowledgePointView extends Dialog {
	private Context mContext;
	private ListView mListView;
	/**
	 * Static, so every instance shares one row height; each init overwrites it with the
	 * list_height dimension.
	 */
	private static int ITEM_H;
	private int mFSize;
	private int mColor;
	protected KnowledgePointView(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		init();
	}

	public KnowledgePointView(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}

	public KnowledgePointView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener){
		mListView.setOnItemClickListener(listener);
	}
	
	/**
	 * Each call installs a new adapter for the given list; a null list shows no rows.
	 */
	public void setDataList(ArrayList<String> list){
		mListView.setAdapter(new DataAdapter(list));
	}
	
	private class DataAdapter extends BaseAdapter{
		private ArrayList<String> mDataList;
		public DataAdapter(ArrayList<String> list){
			mDataList = list;
		}
		
		@Override
		public int getCount() {
			return null == mDataList ? 0 : mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows already have their colour, size and height, so only the text is set
			// again for each row.
			TextView tv = (TextView) convertView;
			if(tv == null){
				tv = new TextView(mContext);
				tv.setTextColor(mColor);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFSize);
				tv.setGravity(Gravity.CENTER);
				tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ITEM_H));
			}
			tv.setText(mDataList.get(position));
			return tv;
		}
		
	}
	
	/**
	 * Must run before any rows are drawn, because getView reads the colour, font size and row
	 * height set here.
	 */
	private void init() {
		setContentView(R.layout.interactive_clsroom_user_view);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		mListView = (ListView) findViewById(R.id.user_list_view);
		Resources res = mContext.getResources();
		mColor = res.getColor(R.color.color_white);
		mFSize = res.getDimensionPixelSize(R.dimen.font_size_small);
		ITEM_H = res.getDimensionPixelSize(R.dimen.list_height);
	}

}
