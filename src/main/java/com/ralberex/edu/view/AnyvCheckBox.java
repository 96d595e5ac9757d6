/*
 * A compound view that shows a checked state as one of two image resources inside an inflated
 * layout. Each constructor calls initView, which inflates checkbox_view into this view and finds
 * the image, so setChecked can draw at once. mChecked holds the state. setChecked keeps the flag
 * and the image in step, and enableClick(true) lets taps toggle it.
 */
package com.ralberex.edu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralberex.edu.R;

public class AnyvCheckBox extends LinearLayout {
    private ImageView mImageView;
    private static final int ON = R.mipmap.ic_checkbox_selected;
    private static final int OFF = R.mipmap.ic_checkbox_normal;
    private boolean mChecked;
	
	
    public AnyvCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AnyvCheckBox(Context context) {
        super(context);
        initView(context);
    }

    public AnyvCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    /**
     * Change the checked state of the view
     *
     * @param checked The new checked state
     */
    public void setChecked(boolean checked) {
        int resId = OFF;
        if (checked) {
            resId = ON;
        }
        // Updates the flag and the image together, and notifies no one; callers read the result
        // with getChecked.
        mChecked = checked;
        mImageView.setImageResource(resId);
    }

    /**
     * can click to set state
     *
     * @param enable
     */
    public void enableClick(boolean enable) {
        if (enable) {
            // The listener goes on the inner image, so only taps on the image toggle the state,
            // not taps elsewhere in this layout.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   setChecked(!mChecked);
                }
            });
        }
    }

    public boolean getChecked() {
        return mChecked;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.checkbox_view, this, true);
        mImageView = (ImageView) findViewById(R.id.img);
    }
}
