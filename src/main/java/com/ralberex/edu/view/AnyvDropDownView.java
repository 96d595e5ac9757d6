/*
 * An input field with an arrow that opens a popup list of suggested strings under the field.
 * Picking a row copies it into the field, and each row's image reports a delete request. The view
 * and its inner adapter share mDropData, which the adapter reads directly, so setDropData replaces
 * the list and refreshes both the adapter and the arrow. Each arrow click builds a new PopupWindow
 * in showDropList; mDropWindow holds it while it is open. The view never removes entries itself,
 * so after onItemDelete the caller must supply new data.
 */
package com.ralberex.edu.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.edu.R;

import java.util.ArrayList;

public class AnyvDropDownView extends RelativeLayout {

	public class DropAdapter extends BaseAdapter{
		private Context mContext;
		public DropAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mDropData.size();
		}

		@Override
		public Object getItem(int position) {
			return mDropData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since rows have no stable identity.
			return position;
		}

		@Override
		public View getView( final int pos, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses convertView and its ViewHolder so each bind skips the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_type_dropdown, null);
				holder.textView = (TextView) convertView.findViewById(R.id.item_text);
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Set again on every bind, because a recycled row must report its current position,
			// not the one it was first built for.
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The popup closes first, then the listener gets the position and the row's
					// text to act on the deletion.
					mDropWindow.dismiss();
					if(mItemClickListener != null){
						mItemClickListener.onItemDelete(pos , getItem(pos).toString());
					}
				}
			});

			holder.textView.setText(getItem(pos).toString());
			return convertView;
		}

		public class ViewHolder {
			TextView textView;
			ImageView imageView;
		}
	}

	public interface ItemClickListener {
		void onItemClicked(int position, String text);
		void onItemDelete(int position, String text);
		void onShowDropList();
	}

	private EditText mDropEditText;
	private ImageView mDropImage;
	private ArrayList<String> mDropData = null;
	private PopupWindow mDropWindow;
	private DropAdapter mDropAdapter;
	private ItemClickListener mItemClickListener = null;
	private Context mContext;

	public AnyvDropDownView(Context context) {
		this(context, null);
	}

	public AnyvDropDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.anyv_dropdown_view, this, true);
		mDropEditText = (EditText) findViewById(R.id.dropdown_edit_text);
		mDropImage = (ImageView) findViewById(R.id.dropdown_arrow);
		mDropImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while there is no data. setDropData shows a transparent image in that
				// case, so an arrow that cannot be seen opens nothing.
				if(mDropData == null || mDropData.size() < 1){
					return;
				}
				
				closeKeyboard(mDropEditText);
				if(mItemClickListener != null){
					mItemClickListener.onShowDropList();
				}
				
				showDropList();
				// Set after the popup is shown; the dismiss listener turns the arrow back down.
				mDropImage.setImageResource(R.mipmap.ic_arrow_up);
			}
		});
		mDropAdapter = new DropAdapter(context);
	}
	
	/*关闭键盘*/
	private void closeKeyboard(View view){
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void setHint(CharSequence hint) {
		mDropEditText.setHint(hint);
	}
	
	public void setHint(int resid) {
		mDropEditText.setHint(resid);
	}
	
	/* 设置字号大小 */
	public void setTextSize(int unit ,int textSize){
		mDropEditText.setTextSize(unit, textSize);
	}
	
	/* 设置字体颜色 */
	public void setTextColor(int color){
		mDropEditText.setTextColor(color);
	}
	
	/* 设置提示字体颜色 */
	public void setHintColor(int color){
		mDropEditText.setHintTextColor(color);
	}

	public void setText(CharSequence text) {
		mDropEditText.setText(text);
		// Puts the cursor at the end of the new text.
		mDropEditText.setSelection(text.length());
	}

	public void setText(int resid) {
		mDropEditText.setText(resid);
		// Reads the length back from the field, since the resource's text is only known after it
		// is set.
		mDropEditText.setSelection(mDropEditText.getText().length());
	}

	public String getText() {
		return mDropEditText.getText().toString();
	}

	public void addTextChangedListener(TextWatcher textWatcher) {
		mDropEditText.addTextChangedListener(textWatcher);
	}

	public void setDropData(ArrayList<String> dropData) {
		mDropData = dropData;
		// A null or empty list hides the arrow with a transparent image. The adapter is notified
		// in both cases because it reads mDropData directly.
		if (mDropData == null || mDropData.isEmpty()) {
			mDropImage.setImageResource(R.drawable.transparent);
		} else {
			mDropImage.setImageResource(R.mipmap.ic_arrow_down);
		}
		mDropAdapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void showDropList() {
		ListView listView = new ListView(mContext);
		listView.setAdapter(mDropAdapter);
		listView.setBackgroundResource(R.mipmap.login_input_list);
		listView.setCacheColorHint(mContext.getResources().getColor(R.color.transparent));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies the chosen string into the field with the cursor at its end, closes the
				// popup, then tells the listener.
				mDropEditText.setText(mDropData.get(position));
				mDropEditText.setSelection(mDropData.get(position).length());
				mDropWindow.dismiss();
				if (mItemClickListener != null) {
					mItemClickListener.onItemClicked(position , mDropData.get(position));
				}
			}
		});
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Up to four rows, the list wraps its content. With more, its height is four times this
		// view's height, so a 48 px field with 6 entries gives a 192 px list that scrolls. The
		// width always matches this view.
		if (mDropData.size() > 4) {
			height = getHeight() * 4;
		}
		// The last argument makes the popup focusable. Together with the background drawable and
		// outside touches, this lets a touch outside or the back key close it.
		mDropWindow = new PopupWindow(listView, getWidth(), height, true);
		// -1 takes the platform's drop-down animation, which is a window animation style.
		mDropWindow.setAnimationStyle(-1);
		mDropWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		mDropWindow.setBackgroundDrawable(new BitmapDrawable());
		mDropWindow.setOutsideTouchable(true);
		// Every way of closing, whether a row click, a delete or an outside touch, resets the
		// arrow and clears the reference until the next showDropList.
		mDropWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				mDropImage.setImageResource(R.mipmap.ic_arrow_down);
				mDropWindow = null;
			}
		});
		mDropWindow.showAsDropDown(this, 0, 0);
	}

}
