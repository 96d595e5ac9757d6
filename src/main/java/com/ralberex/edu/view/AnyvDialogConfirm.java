/*
 * A confirmation dialog built from dialog_confirm, with a title, a message that setMessage makes
 * visible, and an optional checkbox line loaded from a ViewStub. init runs in each constructor. It
 * binds the views and gives both buttons, labelled confirm and cancel, a listener that only
 * cancels the dialog. Callers replace those listeners with setLeftBtn or setRightBtn to act on a
 * choice, and can read isExtraMsgChecked after the user answers.
 */
package com.ralberex.edu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.ralberex.edu.R;

public class AnyvDialogConfirm extends Dialog {
    private TextView mTitleTextView;
    private TextView mDialogTextView;
    private TextView mLeftBtnView;
    private TextView mRightBtnView;
    private AnyvCheckBox mCheckBox;
    
    /**
     * Default for both buttons. cancel() closes the dialog and fires any cancel listener, so a
     * button left unchanged acts as a dismissal.
     */
    private View.OnClickListener mCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cancel();
        }
    };

    public AnyvDialogConfirm(Context context) {
        super(context);
        init();
    }
    public AnyvDialogConfirm(Context context, int theme) {
        super(context, theme);
        init();
    }
    public AnyvDialogConfirm(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }
    @Override
    public void setTitle(int titleId) {
        mTitleTextView.setText(titleId);
    }
    @Override
    public void setTitle(CharSequence title) {
        mTitleTextView.setText(title);
    }
    public void setMessage(int textId) {
        mDialogTextView.setVisibility(View.VISIBLE);
        mDialogTextView.setText(textId);
    }
    public void setMessage(CharSequence text) {
        mDialogTextView.setVisibility(View.VISIBLE);
        mDialogTextView.setText(text);
    }
    
    public void setExtraMsg(int textId, boolean checked){
    	ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub);
		// The text and the checkbox exist only after the stub is inflated, so they are looked up
		// after inflate(). The box is then made tappable so the user can change the given initial
		// state.
		viewStub.inflate();
		TextView tx = (TextView) findViewById(R.id.text);
		tx.setText(textId);
		mCheckBox = (AnyvCheckBox) findViewById(R.id.checkbox);
		mCheckBox.setChecked(checked);
		mCheckBox.enableClick(true);
    	
    }
    
    public boolean isExtraMsgChecked(){
    	// mCheckBox stays null until setExtraMsg runs, so a dialog without the extra line reports
    	// false.
    	if(mCheckBox == null)
    		return false;
    	return mCheckBox.getChecked();
    }
    
    public void setLeftBtn(int textId, View.OnClickListener listener) {
    	mLeftBtnView.setText(textId);
        mLeftBtnView.setOnClickListener(listener);
    }
    
    public void setLeftBtn(CharSequence text, View.OnClickListener listener) {
    	mLeftBtnView.setText(text);
        mLeftBtnView.setOnClickListener(listener);
    }
    private void setRightBtn(int textId, View.OnClickListener listener) {
    	mRightBtnView.setText(textId);
    	mRightBtnView.setOnClickListener(listener);
    }

    public void setRightBtn(CharSequence text, View.OnClickListener listener) {
    	mRightBtnView.setText(text);
    	mRightBtnView.setOnClickListener(listener);
    }
    
    private void init() {
        setContentView(R.layout.dialog_confirm);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mDialogTextView = (TextView) findViewById(R.id.msg);
        mLeftBtnView = (TextView) findViewById(R.id.left);
        mRightBtnView = (TextView) findViewById(R.id.right);
        
        setLeftBtn(R.string.confirm, mCancelListener);
        setRightBtn(R.string.cancel, mCancelListener);
        // Focus starts on the cancel button. Touches outside do not close the dialog; cancelling
        // with the back key follows the constructor arguments.
        mRightBtnView.requestFocus();
        setCanceledOnTouchOutside(false);
    }
}
