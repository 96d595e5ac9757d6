/*
 * A list screen with a title bar, a back button and an empty-list placeholder, plus an edit mode
 * for removing rows. The layout is inflated once in the constructors, and every click is forwarded
 * to the single UIListener. The header action icon enters edit mode by showing the cancel text and
 * the bottom toolbar. Cancel or exitEditMode reverses that. The caller owns the adapter and its
 * data, and calls setSelectedCount and refreshContent to keep the toolbar and the header icon in
 * step.
 */
package com.ralberex.edu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.edu.R;

public class EditableListView extends LinearLayout {

    private static final String TAG = "EditableListView";

    private Context mContext;
    private TextView mTitleView;
    private String mDeleteStr;
    private ListView mListView;
    private ImageView mEmptyImg;
    private TextView mEmptyText;

    private ImageView mDelete;
    private TextView mCancel;
    private LinearLayout mEditToolbar;
    private Button mDeleteBtn;

    private BaseAdapter mAdapter;
    /**
     * May stay null; every place that calls it checks for null first, so clicks before
     * setUIListener are ignored.
     */
    protected UIListener mUIListener;

    public EditableListView(Context context) {
	super(context);
	initView(context);
    }

    public EditableListView(Context context, AttributeSet attrs) {
	super(context, attrs);
	initView(context);
    }

    public EditableListView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	initView(context);
    }

    public void setUIListener(UIListener l) {
	mUIListener = l;
    }

    /**
     * With a positive count the delete button gets the active selector and the label gains the
     * count, so 3 gives the delete string followed by "(3)". Zero or a negative count falls back
     * to gray and the bare label.
     */
    public void setSelectedCount(int selCount) {
	if (selCount > 0) {
	    mDeleteBtn.setBackgroundResource(R.drawable.selector_delete);
	    mDeleteBtn.setText(String.format("%s(%d)", mDeleteStr, selCount));
	} else {
	    mDeleteBtn.setBackgroundResource(R.color.color_gray);
	    mDeleteBtn.setText(mDeleteStr);
	}
    }

    /**
     * Passing false restores the non-edit header and toolbar without calling onExitEditMode, for
     * callers that already know edit mode is over.
     */
    public void exitEditMode(boolean needCb) {
	mCancel.setVisibility(GONE);
	// Shown again only over rows, as in setAdapter.
	setVisibilityOfDelBtn();
	mEditToolbar.setVisibility(GONE);
	if (needCb && mUIListener != null) {
	    mUIListener.onExitEditMode();
	}
    }

    public void setTitle(int resID) {
	mTitleView.setText(resID);
    }

    public void setAdapter(BaseAdapter adapter) {
	mAdapter = adapter;
	// Visibility is worked out from the new adapter before it is attached, so passing null or an
	// empty adapter hides the action icon.
	setVisibilityOfDelBtn();
	mListView.setAdapter(adapter);
    }

    public void setEmptyResources(int imgResID, int txtResID) {
	if (mEmptyImg != null) {
	    mEmptyImg.setImageResource(imgResID);
	}
	if (mEmptyText != null) {
	    mEmptyText.setText(txtResID);
	}
    }

    /**
     * Pass true after rows are added or removed, so the action icon is hidden once the adapter
     * reaches zero rows. The refresh is skipped when no adapter has been set.
     */
    public void refreshContent(boolean needUpdateBtnState) {
	if (needUpdateBtnState) {
	    setVisibilityOfDelBtn();
	}
	if (mAdapter != null) {
	    mAdapter.notifyDataSetChanged();
	}
    }

    private void setVisibilityOfDelBtn() {
	if (mAdapter == null || mAdapter.getCount() == 0) {
	    mDelete.setVisibility(View.GONE);
	} else {
	    mDelete.setVisibility(View.VISIBLE);
	}
    }

    private void initView(Context context) {
	mContext = context;
	LayoutInflater inflater = LayoutInflater.from(context);
	// attachToRoot is true, so the inflated children become children of this view and findViewById
	// on this can reach them.
	inflater.inflate(R.layout.editable_listview, this, true);

	ImageView back = (ImageView) findViewById(R.id.back);
	mTitleView = (TextView) findViewById(R.id.title);
	back.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (mUIListener != null) {
		    mUIListener.onClickBack();
		}
	    }
	});

	mDeleteStr = mContext.getString(R.string.delete);
	mListView = (ListView) findViewById(R.id.listview);
	RelativeLayout emptyContent = (RelativeLayout) findViewById(R.id.emptyView);
	mEmptyImg = (ImageView) findViewById(R.id.empty_img);
	mEmptyText = (TextView) findViewById(R.id.empty_text);
	// ListView shows this layout in place of the rows whenever the adapter has no items, so
	// setEmptyResources only changes its image and text.
	mListView.setEmptyView(emptyContent);
	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mUIListener != null) {
		    mUIListener.onItemClick(position);
		}
	    }
	});

	mDelete = (ImageView) findViewById(R.id.action);
	mCancel = (TextView) findViewById(R.id.action_text);
	mEditToolbar = (LinearLayout) findViewById(R.id.edit_toolbar);
	mDeleteBtn = (Button) findViewById(R.id.left);
	Button clearBtn = (Button) findViewById(R.id.right);

	mDelete.setImageResource(R.mipmap.ic_delete);
	// Enters edit mode by hiding itself and showing cancel and the toolbar; exitEditMode undoes
	// these three changes in the same way.
	mDelete.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		mDelete.setVisibility(View.GONE);
		mCancel.setVisibility(View.VISIBLE);
		mEditToolbar.setVisibility(View.VISIBLE);
		if (mUIListener != null) {
		    mUIListener.onEnterEditMode();
		}
	    }
	});

	mCancel.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Always notifies the listener, unlike a programmatic exitEditMode(false).
		exitEditMode(true);
	    }
	});

	mDeleteBtn.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (mUIListener != null) {
		    mUIListener.onClickDelete();
		}
	    }
	});

	clearBtn.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (mUIListener != null) {
		    mUIListener.onClickClear();
		}
	    }
	});
    }

    public static interface UIListener {
	void onClickBack();

	void onEnterEditMode();

	void onExitEditMode();

	void onClickDelete();

	void onClickClear();

	void onItemClick(int pos);
    }
}
