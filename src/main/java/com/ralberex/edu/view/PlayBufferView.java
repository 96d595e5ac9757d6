/*
 * A non-focusable, transparent popup shows a looping frame animation and a formatted buffering
 * value. The animation starts after the popup is shown and stops when it is dismissed.
 */
package com.ralberex.edu.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralberex.edu.R;

public class PlayBufferView extends PopupWindow {

    private static final String TAG = "PlayBufferView";

    private ImageView mProgress;
    private TextView mBufferProgress;
    private AnimationDrawable mDrawable;

    /**
     * Static and shared by all instances; each constructor reloads it from resources.
     */
    private static String BUFFER_PROGRESS_FORMAT;

    public PlayBufferView(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The start is posted to the image view so it runs once the popup's content is attached.
        mProgress.post(new Runnable() {
            @Override
            public void run() {
                mDrawable.start();
            }
        });
    }

    public void setBufferProgress(int value) {
        // value fills the resource string's format specifier, which must accept an int.
        mBufferProgress.setText(String.format(BUFFER_PROGRESS_FORMAT, value));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mDrawable.stop();
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.play_buffer_view,
                null);
        setContentView(view);
        BUFFER_PROGRESS_FORMAT = context.getString(R.string.play_buffer_progress);
        mProgress = (ImageView) view.findViewById(R.id.progress);
        // The cast requires the layout's progress image to be an AnimationDrawable.
        mDrawable = (AnimationDrawable) mProgress.getDrawable();
        mBufferProgress = (TextView) view.findViewById(R.id.buffer_progress);

        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // Fully transparent popup background
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not focusable, so key input stays with the window underneath.
        setFocusable(false);
    }
}
