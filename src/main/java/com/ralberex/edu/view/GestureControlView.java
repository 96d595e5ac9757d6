/*
 * A borderless popup showing one image and one line of text, filled through its two setters. The
 * content view is inflated and measured to wrap its content inside the constructor, so the setters
 * work as soon as the object exists.
 */
package com.ralberex.edu.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralberex.edu.R;

public class GestureControlView extends PopupWindow {

    private ImageView mControlImg;
    private TextView mControlText;

    public GestureControlView(Context context) {
	super(context);
	initView(context);
    }

    public void setControlImg(int resID) {
	mControlImg.setImageResource(resID);
    }

    public void setControlText(String text) {
	mControlText.setText(text);
    }

    private void initView(Context context) {
	View contentView = LayoutInflater.from(context).inflate(R.layout.gesture_control, null);
	setContentView(contentView);

	mControlImg = (ImageView) contentView.findViewById(R.id.control_img);
	mControlText = (TextView) contentView.findViewById(R.id.control_text);

	setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
	setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	// A transparent drawable leaves no frame visible around the inflated content.
	setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	// Not focusable, so the popup does not take key or input focus from the window below it.
	setFocusable(false);
    }
}
