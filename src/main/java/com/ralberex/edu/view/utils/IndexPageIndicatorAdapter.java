/*
 * Shows one indicator image per page. Each Boolean in the list marks whether that page is the
 * focused one and picks the focused or unfocused image. The list is held by reference, so callers
 * change its entries and then refresh the adapter.
 */
package com.ralberex.edu.view.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralberex.edu.R;

import java.util.ArrayList;

public class IndexPageIndicatorAdapter extends BaseAdapter {
	
	private ArrayList<Boolean> mPages;
	private LayoutInflater mInflater;
	
	private static class ViewHolder {
		public ImageView mImageView;
	}

	public IndexPageIndicatorAdapter(ArrayList<Boolean> list, LayoutInflater inflater) {
		mPages = list;
		mInflater = inflater;
	}
	
	@Override
	public int getCount() {
		return mPages == null ? 0 : mPages.size();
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
			contentView = mInflater.inflate(R.layout.index_page_item, null);
			vh = new ViewHolder();
			vh.mImageView = (ImageView) contentView.findViewById(R.id.img_page);
			
			contentView.setTag(vh);
		} else {
			vh = (ViewHolder) contentView.getTag();
		}
		
		// Entries must be non-null because booleanValue is called on each.
		boolean focused = mPages.get(pos).booleanValue();
		if (focused) {
			vh.mImageView.setBackgroundResource(R.mipmap.index_pager_focused);
		} else {
			vh.mImageView.setBackgroundResource(R.mipmap.index_pager_unfocused);
		}
		
		return contentView;
	}

}
