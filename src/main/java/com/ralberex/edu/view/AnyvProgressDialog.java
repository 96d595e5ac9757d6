/*
 * A loading dialog that plays a frame animation from its layout's image beside a line of text.
 * Each constructor runs initView, which binds the views and takes the image's drawable as an
 * AnimationDrawable. show posts the animation start to the image view, so it runs from the message
 * queue after super.show() has put the window up. stopLoading halts the animation, and setLayout
 * sizes and centers the window.
 */
package com.ralberex.edu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberex.edu.R;

public class AnyvProgressDialog extends Dialog {
    private ImageView mLoading;
    private AnimationDrawable mDrawable;
    private TextView mLoginText;

    public AnyvProgressDialog(Context context) {
        super(context);
        initView();

    }

    public AnyvProgressDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    protected AnyvProgressDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    @Override
    public void show() {
        mLoading.post(new Runnable() {
			@Override
			public void run() {
				mDrawable.start();
			}
		});
        super.show();
    }
    
    public void stopLoading() {
        // Safe to call when the animation is stopped or the layout image has no drawable.
        if (mDrawable != null && mDrawable.isRunning()) {
        	mDrawable.stop();
        }
    }
    
    /**
     * Set the text.
     * 
     * @param resid
     */
    public void setText(int resid){
        mLoginText.setText(resid);
    }
    
    /**
     * Set the text.
     * 
     * @param string
     */
    public void setText(String string){
        mLoginText.setText(string);
    }
    
    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Registering a cancel listener also makes the dialog cancelable by the back key but not
        // by a touch outside, so the listener fires on back or on cancel().
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        super.setOnCancelListener(listener);
    }
    
    /**
     * Set the dialog layout 
     * @param w width.
     * @param h height
     */
    public void setLayout(int w, int h) {
        // w and h are set on the window's attributes, pixel sizes or LayoutParams constants such
        // as MATCH_PARENT, and the window is centered.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = w;
        params.height = h;
        params.gravity =Gravity.CENTER;
        getWindow().setAttributes(params);
    }
    private void initView() {
        setContentView(R.layout.anyv_login_dialog);
        mLoading = (ImageView) findViewById(R.id.login_img);
        mLoginText = (TextView) findViewById(R.id.login_text);
        // The cast requires the image's drawable in anyv_login_dialog to be an AnimationDrawable.
        mDrawable = (AnimationDrawable) mLoading.getDrawable();
    }

}
