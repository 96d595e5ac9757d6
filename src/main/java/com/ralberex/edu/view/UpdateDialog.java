/*
 * Fills the update_dialog layout inside a Dialog: a title, a version, body text and two buttons,
 * whose labels and click handlers callers set. Every constructor calls initView right after super,
 * so the view fields exist before any setter runs. Touches outside the dialog do not cancel it.
 */
package com.ralberex.edu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ralberex.edu.R;

public class UpdateDialog extends Dialog {
	
	private TextView mTitle;
	private TextView mVersion;
	private TextView mContent;
	private TextView mLeftBtn;
	private TextView mRightBtn;

	public UpdateDialog(Context context) {
		super(context);
		
		initView();
	}

	public UpdateDialog(Context context, int theme) {
		super(context, theme);
		
		initView();
	}

	protected UpdateDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		
		initView();
	}

	/**
	 * Same signature as Dialog.setTitle(int), so it overrides it: the id is written into the
	 * layout's own title view, not the window title.
	 */
	public void setTitle(int id) {
		mTitle.setText(id);
	}
	
	public void setVersion(String version) {
		mVersion.setText(version);
	}
	
	public void setContent(String content) {
		mContent.setText(content);
	}
	
	public void setLeftBtn(int id, final View.OnClickListener li) {
		// The listener is attached as given; closing the dialog is left to the listener.
		mLeftBtn.setText(id);
		mLeftBtn.setOnClickListener(li);
	}
	
	public void setRightBtn(int id, final View.OnClickListener li) {
		mRightBtn.setText(id);
		mRightBtn.setOnClickListener(li);
	}
	
	private void initView() {
		setContentView(R.layout.update_dialog);
		
		setCanceledOnTouchOutside(false);
		
		mTitle = (TextView) findViewById(R.id.title);
		mVersion = (TextView) findViewById(R.id.version);
		mContent = (TextView) findViewById(R.id.content);
		mLeftBtn = (TextView) findViewById(R.id.left);
		mRightBtn = (TextView) findViewById(R.id.right);
	}
}
