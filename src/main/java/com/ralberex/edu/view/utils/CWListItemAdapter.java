/*
 * Lays a courseware list out as rows for a ListView, each row holding a GridView of 3 items on
 * tablets or 2 on phones. getCount works out the row count by ceiling division and stores it in
 * mCount. getView reads mCount to find the last row, so getCount must have run for the current
 * list first. getCount divides by the literals 3 and 2, while getView uses the CommonConstant
 * column counts, and the two must agree. Clicks inside a row's grid are turned back into indexes
 * in the whole list.
 */
package com.ralberex.edu.view.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.ralberex.edu.R;
import com.ralberex.edu.utils.CommonConstant;
import com.ralberex.edu.utils.CoursewareEntity;
import com.ralberex.edu.utils.DataUtil;

import java.util.ArrayList;

public class CWListItemAdapter extends BaseAdapter {

	private ArrayList<CoursewareEntity> mCoursewareList;
	private LayoutInflater mInflater;
	
	private UIListener mUIListener;
	private int mItemWidth;
	/**
	 * Row count from the latest getCount call; it is stale between setCoursewareList and the next
	 * getCount.
	 */
	private int mCount;
	
	private class ViewHolder {
		public GridView mGridView;
	}
	
	public CWListItemAdapter(ArrayList<CoursewareEntity> list, 
			LayoutInflater inflater, int width) {
		mCoursewareList = list;
		mInflater = inflater;
		mItemWidth = width;
	}
	
	public void setUIListener(UIListener li) {
		mUIListener = li;
	}
	
	public void setCoursewareList(ArrayList<CoursewareEntity> list) {
		mCoursewareList = list;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (mCoursewareList == null) {
			mCount = count;
			return count;
		}
		
		int nNum = mCoursewareList.size();
		// Example: 7 items on a phone give 7 / 2 = 3 with remainder 1, so 4 rows; on a tablet, 2
		// rows plus 1, so 3.
		if (0 < nNum) {
			if (DataUtil.isTablet()) {
				count = nNum / 3;
				if (nNum % 3 != 0) {
					++count;
				}
			} else {
				count = nNum / 2;
				if (nNum % 2 != 0) {
					++count;
				}
			}
		}
		
		mCount = count;
		
		return count;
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
	public View getView(final int row, View contentView, ViewGroup parent) {
		ViewHolder vh = null;
		if (contentView == null) {
			contentView = mInflater.inflate(R.layout.cw_list_item, null);
			vh = new ViewHolder();
			vh.mGridView = (GridView) contentView.findViewById(R.id.cw_list_item);
			
			contentView.setTag(vh);
		} else {
			vh = (ViewHolder) contentView.getTag();
		}
		
		// 平板每行3列，手机每行2列
		final int numColumns = DataUtil.isTablet() ? CommonConstant.CW_COL_NUM_TABLET : CommonConstant.CW_COL_NUM_PHONE;
		
		// set adapter
		ArrayList<CoursewareEntity> list= new ArrayList<CoursewareEntity>();
		// A row covers items row*numColumns up to the row end; the last row ends at the final item,
		// so 7 items on a phone put only item 6 in row 3.
		int first = row * numColumns;
		int last;
		// Full rows span exactly numColumns items; only the last row ends at the list's final
		// item, which may leave it short.
		if (row < mCount - 1) {
			last = first + numColumns - 1;
		} else {
			last = mCoursewareList.size() - 1;
		}
		
		for (int j=first; j<=last; ++j) {
			list.add(mCoursewareList.get(j));
		}
		
		vh.mGridView.setNumColumns(numColumns);
		// A recycled row keeps its grid's adapter, which is given the new slice and refreshed
		// instead of being replaced.
		Adapter adapter = vh.mGridView.getAdapter();
		if (adapter == null) {
			vh.mGridView.setAdapter(new CoursewareListAdapter(list, mInflater, mItemWidth));
		} else {
			CoursewareListAdapter cwListAdapter = (CoursewareListAdapter) adapter;
			cwListAdapter.setCoursewareList(list);
			cwListAdapter.notifyDataSetChanged();
		}
		
		vh.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
				if (mUIListener != null) {				
					// Maps a grid position back to the list: row 2, position 1 on a phone gives 2
					// * 2 + 1 = 5.
					mUIListener.onItemClick(row * numColumns + position);
				}
			}
			
		});
		
		return contentView;
	}
	
    public interface UIListener {
        void onItemClick(int position);
    }

}
