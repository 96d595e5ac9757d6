/*
 * Runs one interactive classroom session screen: it wires the layout to a shared engine agent,
 * applies saved audio-processing switches, picks speaker or earpiece routing, and turns engine and
 * system broadcasts into UI changes. Connection-state broadcasts drive a reconnect dialog, saving
 * audio/video state when a reconnect starts and restoring it once it succeeds; a failure or cancel
 * closes the screen. Touches pass through a gesture detector: a vertical first scroll starts
 * volume control, and a press with no scroll becomes a delayed single click that toggles the
 * toolbar. One handler carries the delayed messages for conference-init completion, toolbar
 * auto-hide and click detection. Every exit path (confirm, kick, reconnect failure, destroy) goes
 * through release at most once, guarded by mHasReleased.
 */
package com.ralberex.edu;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralberex.edu.utils.AnyvLog;
import com.ralberex.edu.utils.CommonConstant;
import com.ralberex.edu.utils.DataUtil;
import com.ralberex.edu.utils.EngineAgent;
import com.ralberex.edu.utils.PreferenceUtil;
import com.ralberex.edu.utils.RoomUser;
import com.ralberex.edu.utils.SubtitleParam;
import com.ralberex.edu.utils.VolumeControl;
import com.ralberex.edu.view.AnyvDialogConfirm;
import com.ralberex.edu.view.AnyvProgressDialog;
import com.ralberex.edu.view.GestureControlView;
import com.ralberex.edu.view.InteractiveClassroomView;
import com.ralberex.edu.view.InteractiveClsroomUserView;
import com.ralberex.edu.view.TextSurfaceView;
import com.ralberex.engine.AnyvAudioEngine;
import com.ralberex.engine.CommonDefine;
import com.ralberex.engine.MediaInfo;

import java.util.ArrayList;

/**
 * 互动课堂
 */
public class InteractiveClassroomActivity extends Activity {
	private final static String TAG = "InteractiveClassroomActivity"; 
	/**
	 * Preview sizes and margin in dp; initView turns them into the *_PX pixel values used by
	 * changeLocalVideoSize and the user-list dialog.
	 */
	private final static int PREVIEW_WIDTH_MINI = 8;
	private final static int PREVIEW_HEIGHT_MINI = 6;
	private final static int PREVIEW_WIDTH = 200;
	private final static int PREVIEW_HEIGHT = 150;
	private final static int MARGIN = 16;
    /**
     * Static and filled in each initView, so every instance of the activity shares the last
     * computed values; they are zero until initView has run.
     */
    private static int PREVIEW_WIDTH_MINI_PX;
    private static int PREVIEW_HEIGHT_MINI_PX;
    private static int PREVIEW_WIDTH_PX;
    private static int PREVIEW_HEIGHT_PX;
    private static int MARGIN_PX;
    /**
     * True while the local preview is shown at full size; changeLocalVideoSize flips it before
     * acting, so it always holds the new state.
     */
    private boolean mPreviewShow = false;
    /**
     * Set while a connect or reconnect is pending; doReconnectCancel reads it to tell a user
     * cancel (failure) from a dialog dismissed after success.
     */
    private boolean mReconnecting;
    /**
     * Once set by the kick callback, onConfState ignores every further connection state so
     * reconnect handling cannot compete with the kick dialog.
     */
    protected boolean mHasKicked;
    private EngineAgent mEngineAgent;
	private InteractiveClassroomView mContentView;
	/**
	 * Filled by updateRoomUserList from the engine's list minus its first entry, and handed to the
	 * user-list dialog.
	 */
	private ArrayList<RoomUser> mRoomUserList = new ArrayList<RoomUser>();
	//handler message what
	private final static int HIDE_BOTTOM_MSG = 3;
	private final static int CONF_INIT_MSG = 2;
	private final static int CONTROL_VOLUME = 1; // a value of mControl, not a message
	//delay
	private final static int HIDE_BOTTOM_DELAY = 10000;
	private final static int CONF_INIT_DELAY = 1500;
	
	private GestureControlView mControlView;
	
	private BroadcastReceiver mBCReceiver;
	private GestureDetector mDetector;
	/**
	 * Snapshot of mAudioState/mVideoState taken when STATE_RECONNECTING arrives, compared with
	 * MEDIA_STATE_DONE after STATE_RECONNECTED to restore broadcasting.
	 */
	private int mAudioStaWhenReconnecting;
	private int mVideoStaWhenReconnecting;
	/**
	 * Last states reported by the engine event listener; they are only read when a reconnect
	 * starts.
	 */
	protected int mAudioState;
	protected int mVideoState;
	private int mMixUserId;//混音用户的userId
	/**
	 * Zero when no gesture control is active, CONTROL_VOLUME while a vertical scroll adjusts
	 * volume; reset on ACTION_UP.
	 */
	protected int mControl;
	private AnyvDialogConfirm mConfirmDialog;
	private AnyvDialogConfirm mKickDialog;
	private AnyvProgressDialog mReconnectDialog;
	/**
	 * Guards release so the room is left and the receiver unregistered only once, whether the exit
	 * came from closeActivity or onDestroy.
	 */
	private boolean mHasReleased;
	
	private MediaInfo mVideoInfo;
	private int mUserRight;
	private InteractiveClsroomUserView mUserList;
	/**
	 * Set 1.5 s after onCreate by the CONF_INIT_MSG handler; until then taps do not toggle the
	 * toolbar.
	 */
	private boolean mConfInitCompleted;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // When the shared agent marks a system recreation the activity finishes at once without
        // building views or joining media.
        if (EngineAgent.getInstance().mRecreateBySystem) {
            // Nothing was set up, so onDestroy has nothing to release.
            mHasReleased = true;
            finish();
        } else {
		    setContentView(R.layout.interactive_classroom_activity);
		    initView();
		    initBCReceiver();
		    initMedia();
		    initUserData();
		    // initView must run first: initMedia reads the content view's video layouts and the
		    // static pixel sizes, and initUserData needs mEngineAgent from initMedia.
		    startGestureListener();
		    //延迟通知会议初始化完成
		    mHandler.sendEmptyMessageDelayed(CONF_INIT_MSG, CONF_INIT_DELAY);
		    // On that one API level and device the preview is shrunk and enlarged through layout
		    // params rather than hidden through the engine.
		    boolean resizePreviewInsteadOfHiding = (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2 && Build.DEVICE.equals("hws7300u"));
		    if(resizePreviewInsteadOfHiding) {
		        //主动show一下preview
		        mPreviewShow = true;
		        // Setting mPreviewShow to true first means the toggle leaves it false, so the view
		        // is set to the 8x6 dp mini size and only then does the engine start showing the
		        // preview.
		        changeLocalVideoSize();
		        mEngineAgent.showPreview(true);
		    }
        }
	}
	
	/**
	 * 通知引擎会议初始化完成, 之后才可以操作toolbar
	 */
	protected void confInitComplete() {
	    // The engine is told first, then the flag unblocks onClick, and the toolbar is shown; the
	    // auto-hide message from onResume will later hide it.
	    mEngineAgent.confInitComplete();
	    mConfInitCompleted = true;
	    mContentView.setVisibilityOfToolbar(View.VISIBLE);
    }

	@Override
    public void onBackPressed() {
       // Back does not leave directly; only the dialog's confirm button closes the activity.
       showConfirmDialog();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The camera is reopened and the engine told of the foreground on each resume, matching
		// closeCamera and didEnterBackground in onPause.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mEngineAgent.openCamera();
		mEngineAgent.didEnterForeground();
        // The toolbar auto-hides 10 s after each resume.
        mHandler.sendEmptyMessageDelayed(HIDE_BOTTOM_MSG, HIDE_BOTTOM_DELAY);
        //从后台切换到前台时重新设置扬声器
        setPlayoutSpeaker(mSpeakerState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The camera is released whenever the screen goes to the background.
		mEngineAgent.closeCamera();
		mEngineAgent.didEnterBackground();
	}
	
	@Override
	protected void onDestroy() {
		  // Skips release when closeActivity already did it or onCreate finished early for a
		  // system recreation.
		  if(!mHasReleased) {
			release(); 
		  }
		  super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		// A consumed gesture (down or scroll) ends handling here; the volume overlay stays up
		// while the finger moves.
		if(mDetector != null && mDetector.onTouchEvent(event)) {
			result = true;
		} else {
			// Events the detector does not consume reach this branch; on ACTION_UP volume mode
			// ends and the overlay is removed, so the next scroll decides its direction afresh.
			if(event.getAction() == MotionEvent.ACTION_UP) {
				mControl = 0;
				if(mControlView != null) {
					mControlView.dismiss();
					mControlView = null;
				}
			}
			result = super.onTouchEvent(event);
		}
		return result;
	}
	
	///////////////////////////////////////////////////////////////////
	///////////////////////////tools//////////////////////////////////
	/////////////////////////////////////////////////////////////////
	 protected void hideBottom() {
		 mContentView.setVisibilityOfToolbar(View.GONE);
		 
	 }
	 
	 protected void controlVolume(float distanceY) {
		// The change is half the scroll distance, clamped to 1..100; for example 50% with
		// distanceY 10 gives 55%, and distanceY -300 gives -100, clamped to 1%.
		int percent = mVolumeControl.getPercentVol();
		 percent += (int) (distanceY / 2);
        if(percent < 1) {
            percent = 1;
        } else if (percent > 100) {
            percent = 100;
        }
        if (percent == 0) {
            mControlView.setControlImg(R.mipmap.ic_gesture_volume_no);
		}
        else {
			mControlView.setControlImg(R.mipmap.ic_gesture_volume);
	    }
        mControlView.setControlText(percent+"%");
        mVolumeControl.setVolume(percent);
	}
	 
	 /**
	  * Builds the overlay and volume helper lazily, reads the current level of this activity's
	  * volume stream (voice call, set in initMedia) and shows the overlay centred over the
	  * content.
	  */
	 protected void initVolumeControl() {
		 if(mControlView == null) {
			 mControlView = new GestureControlView(InteractiveClassroomActivity.this);
		 }
		 if(mVolumeControl == null) {
			 mVolumeControl = new VolumeControl(InteractiveClassroomActivity.this);
		 }
		 mVolumeControl.initVolume(this.getVolumeControlStream());
		 int volume = mVolumeControl.getVolume();
		 int res = R.mipmap.ic_gesture_volume;
		 if(volume == 0) {
			 res = R.mipmap.ic_gesture_volume_no; 
		 }
		 mControlView.setControlImg(res);
		 mControlView.setControlText(mVolumeControl.getPercentVol()+"%");
		 mControlView.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
	 }
	 
	 protected void onClick() {
	     // Taps before the conference-init delay has run are ignored.
	     if (mConfInitCompleted) {
	         changeVisibilityOfToolbar();
	     }
	 }

	//会议提醒
    protected void onMeetingChar(Intent intent) {
		// Defaults are one roll and red when the extras are missing.
		int rollTimes = intent.getIntExtra("roll_time", 1);
		int color = intent.getIntExtra("color", Color.RED);
		// Swaps the lowest and third bytes and forces full alpha: red 0xFFFF0000 gives red=0,
		// green=0, blue=0xFF0000, so color becomes 0xFF0000FF.
		int alpha = 0xff000000;
		int red = color & 0x000000ff;
		int green = color & 0x0000ff00;
		int blue = color & 0x00ff0000;
		color = alpha | (red << 16) | (green) | (blue >> 16);
		String msg = intent.getStringExtra("message");
		SubtitleParam param = new SubtitleParam();
		param.mColor = color;
		param.mAlpha = 0;
		param.mText = msg;
		param.isMove = true;
		param.mFontSize = getResources().getDimensionPixelSize(R.dimen.font_size_extra_large);
		param.mTimes = rollTimes;
		param.mOrient = TextSurfaceView.MOVE_LEFT;
		param.isZOnTop = true;
		// Shown as a subtitle that scrolls left, above other views, at the extra-large font size,
		// for the requested number of passes.
		mContentView.showSubtitle(param);
	}

	protected void onConfState(int result) {
		 // After a kick no connection state is acted on.
		 if(!mHasKicked) {
			 switch (result) {
			case CommonDefine.STATE_CONNECTING:
			case CommonDefine.STATE_RECONNECTING:
				mReconnecting = true;
				// Only a true reconnect saves the media states and tells the engine of the
				// disconnect; a first connect just shows the dialog.
				if(result == CommonDefine.STATE_RECONNECTING) {
				//准备重连时存储disconnect之前的audio/Video媒体状态
					mVideoStaWhenReconnecting = mVideoState;
					mAudioStaWhenReconnecting = mAudioState;
					mEngineAgent.onDisconnect();
				}
				showReconnectDialog();
				break;
		    case CommonDefine.STATE_CONNECTED:
		    case CommonDefine.STATE_RECONNECTED:
		    	// mReconnecting is cleared before the dialog is cancelled, so its cancel listener
		    	// (doReconnectCancel) does not treat the dismissal as a failure.
		    	mReconnecting = false;
		    	if(result == CommonDefine.STATE_RECONNECTED) {
		    		mEngineAgent.onReconnected();
		    		mMixUserId = mEngineAgent.getMixUserId();
		    		//重连后恢复之前状态
		    		if(mAudioStaWhenReconnecting == CommonDefine.MEDIA_STATE_DONE) {
		    			onAudio();
		    		} if(mVideoStaWhenReconnecting == CommonDefine.MEDIA_STATE_DONE) {//视频开着则广播
		    			mEngineAgent.startBroadcastVideo(mEngineAgent.getLocalUserId(), CommonDefine.DEFAULT_MEDIA_ID);
		    		}
		    	}
	    		// Shown for both a first connect and a reconnect.
	    		toastToUser(R.string.reconnect_success);
			    if(mReconnectDialog != null) {
				    mReconnectDialog.cancel();
			    }
			    break;
			case CommonDefine.STATE_DISCONNECT:
		 	    // Cleared before cancel so the cancel listener does not call reconnectFailed as
		 	    // well; it is called once, directly, below.
		 	    mReconnecting = false;
				if(mReconnectDialog != null) {
					mReconnectDialog.cancel();
				}
				reconnectFailed();
			    break;
			default:
				break;
			}
		 }
	}

	protected void doReconnectCancel() {
		// Reached from the dialog's cancel listener, both when the user cancels and when
		// onConfState cancels it; dropping the reference lets showReconnectDialog build a new one
		// next time.
		if(mReconnectDialog != null) {
			mReconnectDialog.stopLoading();
			mReconnectDialog = null;
		}
	    // Still reconnecting means the user cancelled, which ends the session.
	    if(mReconnecting) {//重连过程中取消视为重连失败
			mReconnecting = false;
		    reconnectFailed();
	    }
	}


	protected void doConfirmExit() {
	    // Cancel runs the dialog's cancel listener, which clears mConfirmDialog, before the
	    // activity is closed.
	    mConfirmDialog.cancel();
	    closeActivity();
	}
	
	
	protected void onAudio() {
        int userId = mEngineAgent.getLocalUserId();
        // Starts local audio when it is not broadcasting; when it is in any other state only a
        // chair user may stop it, so for others the click does nothing.
        int state = mEngineAgent.getUserDeviceState(userId, CommonDefine.MEDIA_TYPE_AUDIO);
        if(state == CommonDefine.MEDIA_STATE_NONE) {
            mEngineAgent.startBroadcastAudio(userId, CommonDefine.DEFAULT_MEDIA_ID);
        } else if(mUserRight == CommonDefine.USER_RIGHT_CHAIR) {
            mEngineAgent.stopBroadcastAudio(userId, CommonDefine.DEFAULT_MEDIA_ID);
        }
	}

	protected void clickVideoMode() {
	    mEngineAgent.setAVMode(CommonConstant.VIDEO_MODE);
        // The mixed user's video is received only if at least one video stream is being broadcast;
        // otherwise a placeholder background is shown.
        if(mEngineAgent.numbersOfBroadcastMedia(CommonDefine.MEDIA_TYPE_VIDEO) > 0) {
        	//界面调整- 恢复视频播放
        	mEngineAgent.startRecvVideo(mMixUserId, mVideoInfo);
        	mContentView.setVideoBgRes(R.drawable.black);
        } else {
            //界面调整- 设置背景为图片
            mContentView.setVideoBgRes(R.mipmap.ic_video_bg);
        }
	}
	

	protected void clickAudioMode() {
		mEngineAgent.setAVMode(CommonConstant.AUDIO_MODE);
		mContentView.setVideoBgRes(R.mipmap.ic_video_bg);
        // Audio mode always shows the placeholder and stops receiving the mixed user's video.
        mEngineAgent.stopRecvVideo(mMixUserId, mVideoInfo);
	}

	protected void doUpdateUserState() {
        //更新视频背景
		if(mEngineAgent.getAVMode() == CommonConstant.VIDEO_MODE) {
            if(mEngineAgent.numbersOfBroadcastMedia(CommonDefine.MEDIA_TYPE_VIDEO) <= 0) {
                mContentView.setVideoBgRes(R.mipmap.ic_video_bg);
            } else {
                mContentView.setVideoBgRes(R.drawable.black);
            }
        }
	    // mUserList is non-null only while the dialog is open, since its cancel listener clears
	    // it.
	    if(mUserList != null) {//dialog还showing, 更新userlist
            updateRoomUserList();
            mUserList.setUserList(mRoomUserList);
        }
	}

	protected void showUserListDialog() {
		// A new dialog is built on every call and assigned to mUserList so doUpdateUserState can
		// refresh it while it is open.
		mUserList = new InteractiveClsroomUserView(InteractiveClassroomActivity.this, R.style.dialog_popup_tyle);
		mUserList.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				mUserList = null;
			}
		});
		Window dialogWindow = mUserList.getWindow(); 
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    int bh = mContentView.getBottomToolbarH();
		int sh = DataUtil.getScreenH(getWindowManager().getDefaultDisplay());
		// Height fills the screen above the bottom toolbar minus a margin top and bottom; e.g.
		// screen 1080 px, toolbar 120 px, margin 32 px gives 1080 - 120 - 64 = 896 px.
		int h = sh - bh - MARGIN_PX*2;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = h;
		lp.x = MARGIN_PX;
		lp.y = MARGIN_PX;
		lp.gravity = Gravity.LEFT|Gravity.TOP;
		dialogWindow.setAttributes(lp);
		updateRoomUserList();
		mUserList.setUserList(mRoomUserList);
		mUserList.show();
	}
	
    protected void changeLocalVideoSize() {
        //show or hide the preview
        mPreviewShow = !mPreviewShow;
        // Same device check as in onCreate; on that device the preview view is resized instead of
        // being hidden through the engine.
        boolean resizePreviewInsteadOfHiding = (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2 && Build.DEVICE.equals("hws7300u"));
        FrameLayout localVideo = null;
        RelativeLayout.LayoutParams lp = null;
        if(resizePreviewInsteadOfHiding) {
            localVideo= mContentView.getLocalVideoView();
            lp = (RelativeLayout.LayoutParams) localVideo.getLayoutParams();
        }
        if(mPreviewShow) {
            mContentView.setVideoText(R.string.close_camera);
            mContentView.setVisibilityOfCameraSwitch(View.VISIBLE);
            if (resizePreviewInsteadOfHiding) {
                lp.width = PREVIEW_WIDTH_PX;
                lp.height = PREVIEW_HEIGHT_PX;
                lp.topMargin = MARGIN_PX;
                lp.rightMargin = MARGIN_PX;
                localVideo.setLayoutParams(lp);
            } else {
                mEngineAgent.showPreview(true);
            }

        } else {
            mContentView.setVideoText(R.string.open_camera);
            mContentView.setVisibilityOfCameraSwitch(View.GONE);
            if (resizePreviewInsteadOfHiding) {
                lp.width = PREVIEW_WIDTH_MINI_PX;
                lp.height = PREVIEW_HEIGHT_MINI_PX;
                lp.topMargin = 0;
                lp.rightMargin = 0;
                localVideo.setLayoutParams(lp);
            } else {
                mEngineAgent.showPreview(false);
            }
        }
    }
    
	private void updateRoomUserList() {
        // Rebuilt from scratch each time; an empty or null engine list leaves it empty.
        mRoomUserList.clear();
		ArrayList<RoomUser> list = EngineAgent.getInstance().getRoomUserList();
		if(list != null && list.size() > 0) {
			//去掉第一个user
			mRoomUserList.addAll(list);
			// The engine list's first entry is dropped, so with three room users the dialog shows
			// two.
			mRoomUserList.remove(0);
		}
	}
	
	private void changeVisibilityOfToolbar() {
		int visibility = mContentView.getVisibilityOfToolbar();
		// Showing cancels any pending hide and schedules a new one 10 s later, so the toolbar
		// stays for a full 10 s after each tap.
		if(visibility == View.GONE) {
			mHandler.removeMessages(HIDE_BOTTOM_MSG);
			mContentView.setVisibilityOfToolbar(View.VISIBLE);
			mHandler.sendEmptyMessageDelayed(HIDE_BOTTOM_MSG, HIDE_BOTTOM_DELAY);
		} else {
			mContentView.setVisibilityOfToolbar(View.GONE);
		}
	}

	
	private void showReconnectDialog() {
		// Only one reconnect dialog exists at a time; repeated connecting states while it is up do
		// nothing here.
		if(mReconnectDialog == null) {
		    mReconnectDialog = new AnyvProgressDialog(InteractiveClassroomActivity.this, R.style.dialog_popup_tyle);
		    mReconnectDialog.setText(R.string.reconnecting);
		    mReconnectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			    @Override
			    public void onCancel(DialogInterface dialog) {
					doReconnectCancel();
			    }
		    });
		    mReconnectDialog.show();
		}
	 }
	
	 private void showConfirmDialog() {
		 // Each back press builds a new confirm dialog; its cancel listener clears the field.
		 mConfirmDialog = new AnyvDialogConfirm(InteractiveClassroomActivity.this, R.style.dialog_exit_tyle);
		 mConfirmDialog.setTitle(R.string.promt_exit_classroom);
		 mConfirmDialog.setMessage(R.string.msg_exit_classroom);
		 mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			 @Override
			 public void onCancel(DialogInterface dialog) {
			     mConfirmDialog = null;
			 }
		 });
		 mConfirmDialog.setLeftBtn(R.string.confirm, new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 doConfirmExit();
			 }
		 });
		 mConfirmDialog.show();
	 }
	 
	 private void showKickDialog() {
		 // Confirming the kick dialog closes the activity; cancelling it only clears the field and
		 // leaves the screen open.
		 mKickDialog = new AnyvDialogConfirm(InteractiveClassroomActivity.this, R.style.dialog_exit_tyle);
		 mKickDialog.setTitle(R.string.msg_exit_classroom);
		 mKickDialog.setMessage(R.string.promt_kicked_classroom);
		 mKickDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			 @Override
			 public void onCancel(DialogInterface dialog) {
				 mKickDialog = null;
			 }
		 });
		 mKickDialog.setLeftBtn(R.string.confirm, new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 closeActivity();
			 }
		 });
		 mKickDialog.show();
	 }
	 
	 private void  toastToUser(int resId) {
         Toast.makeText(InteractiveClassroomActivity.this, resId, Toast.LENGTH_SHORT).show();
	 }
	 
     /**
      * Every failure path toasts and then leaves the room through closeActivity.
      */
     private void reconnectFailed() {
        toastToUser(R.string.reconnect_failed);
        closeActivity();
	 }
	 
	private void initMedia() {
        // The agent is a shared singleton; video mode is the starting mode and release restores it
        // when leaving.
        mEngineAgent = EngineAgent.getInstance();
        mEngineAgent.setAVMode(CommonConstant.VIDEO_MODE);
        //传本地预览layout
        mEngineAgent.setCaptureLayout(mContentView.getLocalVideoView());
        mEngineAgent.initCaptureConfig();
        mEngineAgent.initMixerAndSelfDevice();
        //设置远端视频layout
        mEngineAgent.setRmtVideoLayout(mContentView.getRmtVideoView());
        //AEC: 回声消除
        AnyvAudioEngine.EnableAEC(PreferenceUtil.getAecSwitchState());
        //AGC: 自动增益控制
        AnyvAudioEngine.EnableAGC(PreferenceUtil.getAgcSwitchState());
        //ANS: 降噪
        AnyvAudioEngine.EnableANS(PreferenceUtil.getAnsSwitchState());
        //VAD: 静音检测
        AnyvAudioEngine.EnableVAD(PreferenceUtil.getVadSwitchState());
        //AGC MODE
        AnyvAudioEngine.SetAGCMode(PreferenceUtil.getAgcMode());
        //ANS level: 噪音抑制等级
        AnyvAudioEngine.SetANSLevel(PreferenceUtil.getAnsMode());

        // Hardware volume keys act on the voice-call stream, the same stream the volume gesture
        // reads.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // mSpeakerState starts true from its field initializer, which runs before onCreate, so
        // this override stands and onResume applies earpiece routing.
        if(isBTHeadsetConnected()) {
            //已连接蓝牙耳机时不使用扬声器
            mSpeakerState = false;
        }
	}
	
	private boolean isBTHeadsetConnected() {
	    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    // Either SCO or A2DP active counts as a connected Bluetooth headset.
	    return (audioManager != null && (audioManager.isBluetoothScoOn() || audioManager .isBluetoothA2dpOn()));
	}
	
    /**
     * Last requested routing; onResume reapplies it so routing survives a trip to the background.
     */
    private boolean mSpeakerState = true;
	// Set the audio mode for communication
    private int setPlayoutSpeaker(boolean loudspeakerOn) {
        int apiLevel = Build.VERSION.SDK_INT;

        AudioManager audioManager = ((AudioManager)getSystemService(Context.AUDIO_SERVICE));
        int ret = 0;
        // Stored before any check, so it is kept even when the audio manager is missing and -1 is
        // returned.
        mSpeakerState = loudspeakerOn;
        if (audioManager == null) {
            AnyvLog.e(TAG, "Could not change audio routing - no audio manager");
            ret = -1;
        }
        else if ((Build.VERSION_CODES.CUPCAKE == apiLevel) || (Build.VERSION_CODES.DONUT == apiLevel)) {
            if (loudspeakerOn) {
                // route audio to back speaker
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                // route audio to earpiece
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }
        else if((Build.BRAND.equals("Samsung") || Build.BRAND.equals("samsung"))
            && (apiLevel == Build.VERSION_CODES.ECLAIR || apiLevel == Build.VERSION_CODES.ECLAIR_0_1 || apiLevel == Build.VERSION_CODES.ECLAIR_MR1) ) {
            //samsung had special changes
            if(loudspeakerOn) {
                //先设模式再开扬声器
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(loudspeakerOn);
            } else {
                //先关扬声器再设模式
                audioManager.setSpeakerphoneOn(loudspeakerOn);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
        else {
            if(loudspeakerOn) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(true);
            } else {
            	audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
            }
        }
        
        // Returns 0 on success and -1 only when no audio manager was found.
        return ret;
    }
	 
	 private void initBCReceiver() {
		 mBCReceiver = new BroadcastReceiver() {
			 @Override
			 public void onReceive(Context context, Intent intent) {
				 // Engine broadcasts are forwarded to the agent or handled here; headset actions
				 // switch routing.
				 AnyvLog.d(TAG, " action=" + intent.getAction());
				 String action = intent.getAction();
				 if("anyv.broadcast.action.user_enter".equals(action)) {
					 mEngineAgent.onUserEnter(intent);
				 }
				 else if("anyv.broadcast.action.user_leave".equals(action)) {
					 mEngineAgent.onUserLeave(intent);
				 } else if("anyv.broadcast.action.av_info".equals(action)) {
					 mEngineAgent.onAVInfoChanged(intent);
				 } else if("anyv.broadcast.action.audio_state".equals(action)) {
					 mEngineAgent.onAudioStateChanged(intent);
				 } else if("anyv.broadcast.action.video_state".equals(action)) {
					 mEngineAgent.onVideoStateChanged(intent);
				 } 
				 else if("anyv.broadcast.action.conf_state".equals(action)) {
					 onConfState( intent.getIntExtra("result", -1));
				 }
				 else if("anyv.broadcast.action.meeting_char".equals(action)) {
					 onMeetingChar(intent);
			     }
                else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    //拔出耳机, 切换至扬声器播放
                    setPlayoutSpeaker(true);
                } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                    // State 1 means a wired headset was plugged in, so playback moves off the
                    // speaker; unplugging is handled by the noisy broadcast instead.
                    int plugState = intent.getIntExtra("state", 0);
                    if (plugState == 1) {
                        // 有线耳机
                        setPlayoutSpeaker(false);
                    }
                } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    // 蓝牙耳机连接状态改变
                    BluetoothDevice headsetObj = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                    // Only a connect with a device attached moves audio off the speaker; a
                    // Bluetooth disconnect leaves routing as it is.
                    if (null != headsetObj && BluetoothHeadset.STATE_CONNECTED == state) {
                        setPlayoutSpeaker(false);
                    }
                }
			 }
		 };
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction("anyv.broadcast.action.user_enter");
		 intentFilter.addAction("anyv.broadcast.action.user_leave");
		 intentFilter.addAction("anyv.broadcast.action.av_info");
		 intentFilter.addAction("anyv.broadcast.action.audio_state");
		 intentFilter.addAction("anyv.broadcast.action.video_state");
		 intentFilter.addAction("anyv.broadcast.action.mixer_param");
		 intentFilter.addAction("anyv.broadcast.action.conf_state");
		 intentFilter.addAction("anyv.broadcast.action.meeting_char");
        //有线耳机插拔
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        //耳机拔出
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        //蓝牙连接/断开
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		 // From API 33 a receiver registered at runtime must declare its export flag; not exported
		 // limits it to broadcasts from within the app.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			 registerReceiver(mBCReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		 } else {
			 registerReceiver(mBCReceiver, intentFilter);
		 }
	 }
	 
	 private void release() {
		  // Turns the preview off through the same toggle so the engine or the view is reset
		  // before the room is left.
		  if(mPreviewShow) {
			  changeLocalVideoSize();
		  }
		  mEngineAgent.setAVMode(CommonConstant.VIDEO_MODE);
		  closeBCReceiver();
		  mEngineAgent.releaseRoomRes();
		  mEngineAgent.logoutRoom();
		  // Drops pending init, hide and click messages so none run on a finished activity.
		  mHandler.removeCallbacksAndMessages(null);
	 }
	 
   private void closeActivity() {
	  // The flag is set after release so onDestroy will not run it a second time.
	  if(!mHasReleased) {
		  release();
          mHasReleased = true;
	  }
	  finish();
   } 
	 
	 private void closeBCReceiver() {
		 // Nulling the receiver makes a second call a no-op instead of a failed unregister.
		 if(mBCReceiver != null) {
			 unregisterReceiver(mBCReceiver);
			 mBCReceiver = null;
		 }
	 }
	 
	private void startGestureListener() {
    	mDetector = new GestureDetector(InteractiveClassroomActivity.this, new GestureDetector.OnGestureListener() {
    		// Counts scroll callbacks since the last down; the first one alone decides whether the
    		// gesture is volume control.
    		private int mScrollTimes = 0;
			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent event) {
			}
			
			@Override
			public boolean onScroll(MotionEvent event1, MotionEvent event2,
					float distanceX, float distanceY) {
			    // Marks the touch as a scroll so the pending single-click message does not fire
			    // onClick.
			    mTouchAction = TOUCH_SCROLL;
			    mScrollTimes++;
			    // A mostly vertical first move starts volume control; a horizontal one leaves
			    // mControl at 0 and later moves do nothing.
			    if (1 == mScrollTimes) {
			    	//第一次判断是否启动音量控制显示
			    	if (Math.abs(distanceX) < Math.abs(distanceY)) {
			    		mControl = CONTROL_VOLUME;
					    initVolumeControl();
				    }
				    
			    } else {//后面在移动中一直按new distance去设置
			    	if (mControl == CONTROL_VOLUME) {
						controlVolume(distanceY);
						
			    	} 
		        }
			   
				return true;
			}
			@Override
			public void onLongPress(MotionEvent event) {
			}
			@Override
			public boolean onFling(MotionEvent event1, MotionEvent event2,
					float velocityX, float velocityY) {
				return false;
			}
			@Override
			public boolean onDown(MotionEvent event) {
				// Every down marks a possible click and posts a delayed check; if no scroll
				// overwrites mTouchAction before the delay ends, the handler treats it as a tap.
				mTouchAction = SINGLE_CLICK_MSG;
				mHandler.sendEmptyMessageDelayed(SINGLE_CLICK_MSG, CommonConstant.ON_DOWN_DELAY);
				mScrollTimes = 0;
				return true;
			}});
			

	}
	private void initUserData() {
		// The mixed user's video info is read once here and reused by the video-mode and
		// audio-mode clicks.
		mMixUserId = mEngineAgent.getMixUserId();
		mVideoInfo = mEngineAgent.getDeviceInfo(mMixUserId, CommonDefine.DEFAULT_MEDIA_ID, CommonDefine.MEDIA_TYPE_VIDEO);

		mUserRight = mEngineAgent.getUserRight();
        // Engine callbacks keep the media states current, refresh the background and user list,
        // and handle a kick.
        mEngineAgent.setEventListener(new EngineAgent.EventListener() {
			
			@Override
			public void onVideoState(int state) {
				mVideoState = state;
			}
			
			@Override
			public void onAudioState(int state) {
				mAudioState = state;
				mContentView.updateAudioState(state);
			}
			
			@Override
			public void updateUserState() {
				 doUpdateUserState();
			}

			@Override
			public void onUserKicked() {
				// Set before the dialog so later connection states are ignored.
				mHasKicked = true;
				showKickDialog();
			}
		});
	 }
	
	private void initView() {
		  mContentView = (InteractiveClassroomView) findViewById(R.id.contentView);
		  mContentView.setUIListener(new InteractiveClassroomView.UIListener() {
			@Override
			public void onClickVideoMode() {
				clickVideoMode();
				
			}
			
			@Override
			public void onClickVideo() {
				changeLocalVideoSize();
			}
			
			@Override
			public void onClickAudioMode() {
				clickAudioMode();
				
			}
			
			@Override
			public void onClickAudio() {
				onAudio();
				
			}
			
			@Override
			public void onClickUserList() {
				showUserListDialog();
			}
			
			@Override
			public void onSwitch() {
                mEngineAgent.switchCamera();
			}

			@Override
			public void onClickBack() {
				showConfirmDialog();
				
			}
		});
		  
				// Pixel sizes depend on screen density, so they need a Context and are computed
				// here, before any preview resize.
				PREVIEW_WIDTH_MINI_PX = DataUtil.dip2px(this, PREVIEW_WIDTH_MINI);
		        PREVIEW_HEIGHT_MINI_PX = DataUtil.dip2px(this, PREVIEW_HEIGHT_MINI);
		        PREVIEW_WIDTH_PX = DataUtil.dip2px(this, PREVIEW_WIDTH);
		        PREVIEW_HEIGHT_PX = DataUtil.dip2px(this, PREVIEW_HEIGHT);
		        MARGIN_PX = DataUtil.dip2px(this, MARGIN);
	}
	
	//设置为常量,处理手势
	 private static final int TOUCH_SCROLL = 9;
	 /**
	  * Serves both as a handler message id and as the mTouchAction value meaning "pressed, not yet
	  * scrolled".
	  */
	 private static final int SINGLE_CLICK_MSG = 10;
	 protected int mTouchAction;
	 private VolumeControl mVolumeControl;
	 /**
	  * Created on the thread that builds the activity, so the delayed messages run there alongside
	  * the view updates.
	  */
	 protected Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CONF_INIT_MSG:
				    confInitComplete();
				    break;
				case HIDE_BOTTOM_MSG:
					hideBottom();
					break;
				case SINGLE_CLICK_MSG:
				    //按下后未滑动视为单击
				    if (mTouchAction == SINGLE_CLICK_MSG) {
				        onClick();
				    }
					break;
				default:
					break;
				}
			}
	  };

}
