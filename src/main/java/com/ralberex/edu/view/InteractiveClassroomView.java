/*
 * A classroom screen with remote and local video areas, a subtitle overlay and a five-item bottom
 * toolbar. Callers get the two video FrameLayouts to attach their own views and toggle toolbar
 * parts through the setters. Toolbar taps go through one shared listener factory that maps each
 * item's array index to a UIListener callback. The mode item is handled locally: it flips
 * mCurrentMode and its icon and label before reporting the new mode. showSubtitle reuses one
 * overlay view across calls, and that view removes itself when its timer listener fires.
 */
package com.ralberex.edu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.edu.R;
import com.ralberex.edu.utils.SubtitleParam;
import com.ralberex.engine.CommonDefine;

public class InteractiveClassroomView extends RelativeLayout {

    private static final String TAG = "InteractiveClassroomView";
    private static final int VIDEO_MODE = 1;
    private static final int AUDIO_MODE = 2;
    private static final int BOTTOM_ITEM_COUNT = 5;

    private Context mContext;
    private View mParentView;

    private FrameLayout mRmtVideoView, mLocalVideoView;
    private FrameLayout mTextSurfaceLayout;
    private TextSurfaceView mTextSurfaceView;

    private RelativeLayout mBottom;
    /**
     * Index order matters: setBottomItemOnClickListener maps 0 to video, 1 to audio, 2 to mode, 3
     * to user list and 4 to back.
     */
    private LinearLayout[] mBottomItems = new LinearLayout[BOTTOM_ITEM_COUNT];

    private TextView mVideoText;
    private ImageView mModeImg;
    private TextView mModeText;
    private ImageView mAudio;

    private ImageView mCameraSwitch;

    /**
     * Starts in video mode, so the first tap on the mode item switches to audio mode.
     */
    private int mCurrentMode = VIDEO_MODE;

    protected UIListener mUIListener;

    public InteractiveClassroomView(Context context) {
	super(context);
	initView(context);
    }

    public InteractiveClassroomView(Context context, AttributeSet attrs) {
	super(context, attrs);
	initView(context);
    }

    public InteractiveClassroomView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	initView(context);
    }

    public void setUIListener(UIListener l) {
	mUIListener = l;
    }

    public FrameLayout getLocalVideoView() {
	return mLocalVideoView;
    }

    public FrameLayout getRmtVideoView() {
	return mRmtVideoView;
    }

    public int getVisibilityOfToolbar() {
	return mBottom.getVisibility();
    }

    public void setVisibilityOfToolbar(int visibility) {
	mBottom.setVisibility(visibility);
    }

    /**
     * Returns 0 until the toolbar has been laid out.
     */
    public int getBottomToolbarH() {
	return mBottom.getHeight();
    }

    public void setVisibilityOfCameraSwitch(int visibility) {
	mCameraSwitch.setVisibility(visibility);
    }

    public void setVideoText(int resID) {
	mVideoText.setText(resID);
    }

    public void setVideoBgRes(int resID) {
	mParentView.setBackgroundResource(resID);
    }

    public void showSubtitle(SubtitleParam subParam) {
	// Clearing the layout first means the reused view has no parent when it is added again below,
	// since addView rejects a child that already has one.
	mTextSurfaceLayout.removeAllViews();
	if (null == mTextSurfaceView)
	    mTextSurfaceView = new TextSurfaceView(mContext, true);
	else
	    mTextSurfaceView.resetFirstDraw();
	// Replaced on every call, so only the latest subtitle's timer clears the overlay.
	mTextSurfaceView.setTimeUpListener(new TextSurfaceView.TimeUpListener() {
	    @Override
	    public void timeup() {
		mTextSurfaceLayout.removeAllViews();
	    }
	});
	mTextSurfaceView.setFontColor(subParam.mColor);
	// Drawable alpha runs from 0, fully transparent, to 255, opaque.
	mTextSurfaceView.getBackground().setAlpha(subParam.mAlpha);
	mTextSurfaceView.setContent(subParam.mText);
	mTextSurfaceView.setMove(subParam.isMove);
	mTextSurfaceView.setFontSize(subParam.mFontSize);
	mTextSurfaceView.setTimes(subParam.mTimes);
	mTextSurfaceView.setOrientation(subParam.mOrient);
	mTextSurfaceLayout.addView(mTextSurfaceView);
	mTextSurfaceView.setZOrderOnTop(subParam.isZOnTop);
    }

    /*
     * state : 0:禁麦 1:等待发言 2:广播中
     */
    public void updateAudioState(int state) {
	// Starts at the normal icon, so any state that matches no case also shows it.
	int imgResID = R.mipmap.ic_audio_nor;
	switch (state) {
	case CommonDefine.MEDIA_STATE_NONE:
	    imgResID = R.mipmap.ic_audio_nor;
	    break;
	case CommonDefine.MEDIA_STATE_WAITING:
	    imgResID = R.mipmap.ic_audio_waiting;
	    break;
	case CommonDefine.MEDIA_STATE_DONE:
	    imgResID = R.mipmap.ic_audio_broadcast;
	    break;
	default:
	    break;
	}
	mAudio.setImageResource(imgResID);
    }

    /**
     * Toggles between the two modes on each call. From video mode the image and text switch to
     * audio mode and onClickAudioMode is called, and the next call reverses this. The listener is
     * used without a null check; the toolbar click path checks it before getting here.
     */
    protected void onAVModeChanged() {
	if (mCurrentMode == VIDEO_MODE) {
	    // 当前为视频模式则切换到音频模式
	    mCurrentMode = AUDIO_MODE;
	    mModeImg.setImageResource(R.mipmap.ic_audio_mode);
	    mModeText.setText(R.string.audio_mode);
	    mUIListener.onClickAudioMode();
	} else {
	    // 当前为音频模式则切换到视频模式
	    mCurrentMode = VIDEO_MODE;
	    mModeImg.setImageResource(R.mipmap.ic_video_mode);
	    mModeText.setText(R.string.video_mode);
	    mUIListener.onClickVideoMode();
	}
    }

    private void initView(Context context) {
	this.mContext = context;
	LayoutInflater inflater = LayoutInflater.from(context);
	inflater.inflate(R.layout.interactive_classroom_view, this, true);

	mParentView = findViewById(R.id.parent);
	mRmtVideoView = (FrameLayout) findViewById(R.id.video_view);
	mLocalVideoView = (FrameLayout) findViewById(R.id.local_video);
	mTextSurfaceLayout = (FrameLayout) findViewById(R.id.conf_sub_title);

	mBottom = (RelativeLayout) findViewById(R.id.bottom);
	mBottomItems[0] = (LinearLayout) findViewById(R.id.video_parent);
	mBottomItems[1] = (LinearLayout) findViewById(R.id.audio_parent);
	mBottomItems[2] = (LinearLayout) findViewById(R.id.mode_parent);
	mBottomItems[3] = (LinearLayout) findViewById(R.id.userlist_parent);
	mBottomItems[4] = (LinearLayout) findViewById(R.id.back_parent);

	mVideoText = (TextView) findViewById(R.id.video_text);
	mModeImg = (ImageView) findViewById(R.id.mode_img);
	mModeText = (TextView) findViewById(R.id.mode_text);
	mCameraSwitch = (ImageView) findViewById(R.id.camera_switch);

	// Binds every slot from 0 to BOTTOM_ITEM_COUNT - 1, so all five items must already be looked
	// up above.
	for (int index = 0; index < BOTTOM_ITEM_COUNT; index++) {
	    setBottomItemOnClickListener(index);
	}
	mAudio = (ImageView) findViewById(R.id.audio);

	mCameraSwitch.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (mUIListener != null) {
		    mUIListener.onSwitch();
		}
	    }
	});
    }

    /**
     * index is final so the anonymous listener can capture it; each item gets its own listener
     * with its own fixed index.
     */
    private void setBottomItemOnClickListener(final int index) {
	mBottomItems[index].setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (mUIListener == null) {
		    return;
		}
		// Indexes outside 0 to 4 fall to default and do nothing.
		switch (index) {
		case 0:
		    mUIListener.onClickVideo();
		    break;
		case 1:
		    mUIListener.onClickAudio();
		    break;
		case 2:
		    InteractiveClassroomView.this.onAVModeChanged();
		    break;
		case 3:
		    mUIListener.onClickUserList();
		    break;
		case 4:
		    mUIListener.onClickBack();
		    break;
		default:
		    break;
		}
	    }
	});
    }

    public static interface UIListener {
	/**
	 * 视频按钮点击
	 */
	void onClickVideo();

	/**
	 * 音频按钮点击
	 */
	void onClickAudio();

	/*
	 * 切换为音频模式
	 */
	void onClickAudioMode();

	/**
	 * 切换为视频模式
	 */
	void onClickVideoMode();

	/**
	 * 切换成员列表
	 */
	void onClickUserList();

	/**
	 * 返回按钮点击
	 */
	void onClickBack();

	/**
	 * 切换前后置摄像头
	 */
	void onSwitch();
    }
}
