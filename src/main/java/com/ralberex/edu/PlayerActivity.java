/*
 * Plays a video in a mode chosen by the launching intent: on-demand courseware and live rooms
 * first ask the engine for stream URLs and wait for a broadcast carrying JSON, guarded by a
 * delayed timeout message, while collected and play-record items start straight from the intent's
 * URL. Playback events come back through the player view's UI listener and drive buffering popups,
 * quality labels and play-record saving. Touches go through a GestureDetector: the first scroll
 * step locks the gesture into seeking or volume, and a touch-down with no scroll after it becomes
 * a tap once a delay passes. One Handler runs taps, timeouts, collect actions, quality switches
 * and forced closing as messages.
 */
package com.ralberex.edu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralberex.edu.utils.AnyvDatabase;
import com.ralberex.edu.utils.AnyvLog;
import com.ralberex.edu.utils.CommonConstant;
import com.ralberex.edu.utils.CoursewareEntity;
import com.ralberex.edu.utils.CoursewareList;
import com.ralberex.edu.utils.DataParser;
import com.ralberex.edu.utils.DataUtil;
import com.ralberex.edu.utils.EngineAgent;
import com.ralberex.edu.utils.LiveEntity;
import com.ralberex.edu.utils.LoginHelper;
import com.ralberex.edu.utils.VolumeControl;
import com.ralberex.edu.view.GestureControlView;
import com.ralberex.edu.view.KnowledgePointView;
import com.ralberex.edu.view.PlayBufferView;
import com.ralberex.edu.view.PlayerView;
import com.ralberex.edu.view.VideoQualityView;

import java.util.ArrayList;

public class PlayerActivity extends Activity {
    /**
     * Scales each horizontal scroll step in controlProgress before it moves the position; for
     * example a 20-pixel step becomes a 100-unit seek.
     */
    private static final int PROGRESS_RATIO = 5;
    /**
     * Handler message codes; they must differ from CommonConstant.ON_DOWN and the LiveEntity
     * quality values, since all of them are case labels in the same switch in handleMessage.
     */
    private static final int REQ_CW_VIDEO = 11;
    private static final int ADD_COLLECT = 12;
    private static final int CANCEL_COLLECT = 13;
    private static final int CONTROL_VOLUME = 14;
    private static final int CONTROL_PROGRESS = 15;
    private static final int REQ_LIVE_VIDEO = 16;
    private static final int CLOSE_ACTIVITY = 17;
    private static final String TAG = "PlayerActivity";
    private PlayerView mContentView;

    private VideoQualityView mVQView;
    private int mIndex;
    /**
     * Last touch phase seen by the gesture listener, ON_DOWN or ON_SCROLL; the delayed ON_DOWN
     * message reads it to tell a tap from a scroll.
     */
    protected int mTouchAction = 0;
    /**
     * Gesture mode fixed on the first scroll step, CONTROL_PROGRESS or CONTROL_VOLUME, and reset
     * to 0 when the finger lifts.
     */
    protected int mControl;
    private String mTitle;
    private String mId;
    private GestureControlView mPlayControl;
    /**
     * Offset of the quality chooser popup, computed once in initVideoQualityView.
     */
    private int mX, mY;
    /**
     * Two thirds of the display width, set in initView; it is static, so each new instance
     * overwrites it.
     */
    private static int SCREEN_W;
    private GestureDetector mDetector;
    protected boolean mIsToolAvailable;
    /**
     * Set when playback reaches the end; it blocks seek gestures and makes addPlayRecord store -1
     * as the position.
     */
    protected boolean mCompleted;
    /**
     * Set once a stream prepares; onPause writes a play record only while it holds.
     */
    protected boolean mSuccess;
    /**
     * Source mode from the intent extra "video_src", defaulting to on-demand.
     */
    private int mSrc;
    private BroadcastReceiver mBCReceiver;

    private ArrayList<LiveEntity> mLiveSrc;
    /**
     * Quality asked for but not yet playing; doOnPrepared copies it into mVideoQuality once the
     * new stream is ready.
     */
    private int mPendingVQ;
    private String mUrl;
    /**
     * True when onPause paused a playing video, so onResume knows to restart or resume it.
     */
    private boolean mPaused;
    /**
     * Set by onUserLeaveHint and consumed by the next onResume.
     */
    private boolean mHome;
    private VolumeControl mVolumeControl;
    /**
     * Tracks buffering so the finger-up handler can recreate the buffer popup that a seek gesture
     * held back.
     */
    private boolean mBuffering;
    private PlayBufferView mBufferView;
    /**
     * Quality of the stream that last prepared; doClickVQ passes it to the chooser.
     */
    private int mVideoQuality;

    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CommonConstant.ON_DOWN:
                // a tap is handled only if no scroll followed the touch-down
                if (mTouchAction == CommonConstant.ON_DOWN) {
                    onClick();
                }
                break;
            // Both request timeouts fire only when no result broadcast arrived first, since the
            // result handlers remove these delayed messages.
            case REQ_CW_VIDEO:
            case REQ_LIVE_VIDEO:
                timeout();
                break;
            case ADD_COLLECT:
                addCollect();
                break;
            case CANCEL_COLLECT:
                cancelCollect();
                break;
            // The quality chooser posts the LiveEntity value itself as the message code.
            case LiveEntity.HIGH:
                changeVideoQuality(LiveEntity.HIGH);
                break;
            case LiveEntity.STANDARD:
                changeVideoQuality(LiveEntity.STANDARD);
                break;
            case LiveEntity.SMOOTH:
                changeVideoQuality(LiveEntity.SMOOTH);
                break;
            case CLOSE_ACTIVITY:
                closeActivity(R.string.cannt_play);
                break;
            }

        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);
        // initView must run before startPlay, which calls into mContentView and may start playback
        // at once.
        initView();
        startPlay();

        startGestureListener();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Marks a user-initiated leave, such as pressing Home, so onResume restarts the stream
        // instead of resuming it.
        mHome = true;

    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The flag is read once and cleared, so only the first resume after such a leave sees it.
        boolean home = false;
        if (mHome) {
            home = true;
            mHome = false;
        }
        // A video paused by onPause is restarted from mUrl after a user-initiated leave and simply
        // resumed otherwise; if nothing was paused, coming back after such a leave only shows the
        // toolbar.
        if (mPaused) {
            mPaused = false;
            if (home) {
                mContentView.start(mUrl);
            } else {
                mContentView.resume();
            }
        } else {
            if (home) {
                mContentView.showToolbar();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a stream that prepared at least once is recorded; addPlayRecord also skips live
        // sources.
        if (mSuccess) {
            addPlayRecord();
        }
        if (mContentView.isPlaying()) {
            mPaused = true;
            mContentView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        release();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = true;
        // An event the detector consumes needs no more handling; an ACTION_UP it does not consume
        // ends the gesture by resetting the mode, closing the gesture popup and, if buffering is
        // still going on, creating the buffer popup again.
        if (mDetector.onTouchEvent(event)) {
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mControl = 0;
            if (mPlayControl != null) {
                mPlayControl.dismiss();
                mPlayControl = null;
            }
            if (mBuffering) {
                initPlayBufferView();
            }
            flag = super.onTouchEvent(event);
        } else {
            flag = super.onTouchEvent(event);
        }

        return flag;
    }

    public void setDefaultVQ(int vq) {
        mPendingVQ = vq;
        mVideoQuality = vq;
    }

    /**
     * Adds half the vertical scroll step to the volume percentage and clamps it to 0..100;
     * GestureDetector reports distance as previous minus current, so dragging up gives positive
     * disY. Example: 40% with disY 10 becomes 45%, and disY -250 clamps to 0 and shows the muted
     * icon.
     */
    protected void controlVolume(float disY) {
        int percent = mVolumeControl.getPercentVol();
        percent += (int) (disY / 2);
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        if (percent == 0) {
            mPlayControl.setControlImg(R.mipmap.ic_gesture_volume_no);
        } else {
            mPlayControl.setControlImg(R.mipmap.ic_gesture_volume);
        }
        mPlayControl.setControlText(percent + "%");

        mVolumeControl.setVolume(percent);
    }

    protected void controlProgress(float disX) {
        // disX is previous x minus current x, so a positive value means the finger moved left and
        // counts as rewind. Example: position 10000 and disX 20 scale to 100 and give 9900,
        // clamped at 0; disX -20 gives 10100, clamped at the duration.
        disX = disX * PROGRESS_RATIO;
        int cur = mContentView.getCurrentPosition();
        int dur = mContentView.getDuration();
        int resId = R.mipmap.ic_gesture_forward;
        if (disX > 0) {
            cur -= disX;
            if (cur < 0) {
                cur = 0;
            }
            resId = R.mipmap.ic_gesture_rewind;
        } else {
            cur += Math.abs(disX);
            if (cur > dur) {
                cur = dur;
            }
        }

        mContentView.seekTo(cur);
        mPlayControl.setControlImg(resId);
        mPlayControl.setControlText(DataUtil.formatPlayTime(dur, cur));
        // Landing exactly on the duration also calls seekToEnd on the player view.
        if (cur == dur) {
            mContentView.seekToEnd();
        }
    }

    /**
     * Runs for a tap confirmed by the delayed ON_DOWN message; the toolbar toggles only after a
     * stream prepared and before a restart or error clears mIsToolAvailable.
     */
    protected void onClick() {
        if (mIsToolAvailable) {
            mContentView.changeVisibilityOfToolbar();
        }
    }

    /**
     * Stops the current stream, takes the first live source whose quality equals vq and starts it;
     * if none matches, mUrl keeps the previous URL. mVideoQuality changes only when doOnPrepared
     * runs for the new stream.
     */
    protected void changeVideoQuality(int vq) {
        mPendingVQ = vq;
        mContentView.stop();
        if (mBufferView != null) {
            mBufferView.dismiss();
        }
        int size = mLiveSrc.size();
        LiveEntity liveItem;
        for (int i = 0; i < size; i++) {
            liveItem = mLiveSrc.get(i);
            if (liveItem.getVideoQuality() == vq) {
                mUrl = liveItem.getUrl();
                break;
            }
        }
        mContentView.start(mUrl);
    }

    /**
     * Restarts the last chosen URL when the player view asks for a retry.
     */
    protected void doOnRetry() {
        mContentView.start(mUrl);
    }

    protected void doClickVQ() {
        // With fewer than two live sources there is nothing to choose, so the tap is ignored;
        // otherwise the chooser is built on first use and toggled open or closed.
        if (mLiveSrc.size() < 2) {
            return;
        }
        initVideoQualityView();
        if (!mVQView.isShowing()) {
            // The chooser gets the current quality as an offset from LiveEntity.HIGH.
            mVQView.setVideoQuality(mVideoQuality - LiveEntity.HIGH);
            mVQView.showAtLocation(mContentView, Gravity.BOTTOM | Gravity.LEFT, mX, mY);
        } else {
            mVQView.dismiss();
        }
    }

    /**
     * Called when the player view reports the stream ready: enables the toolbar and play-record
     * saving, and for live sources makes the pending quality current and labels it, any value
     * other than HIGH or SMOOTH being shown as normal.
     */
    protected void doOnPrepared() {
        mIsToolAvailable = true;
        mSuccess = true;
        if (mSrc == CommonConstant.VIDEO_SRC_LIVE) {
            int resId = R.string.video_quality_normal;
            mVideoQuality = mPendingVQ;
            switch (mVideoQuality) {
            case LiveEntity.HIGH:
                resId = R.string.video_quality_high;
                break;
            case LiveEntity.SMOOTH:
                resId = R.string.video_quality_smooth;
                break;
            default:
                break;
            }
            mContentView.setVideoQualityText(resId);
        }
    }

    /**
     * Runs from a Handler message posted by the toolbar callback; the view's collect state flips
     * only when the database delete reports success.
     */
    protected void cancelCollect() {
        AnyvDatabase db = AnyvDatabase.getInstance();
        boolean ret = db.deleteCollectById(mId);
        if (ret) {
            toastToUser(R.string.cancel_collect_success);
            mContentView.setCollectState(false);
        } else {
            toastToUser(R.string.cancel_collect_failed);
        }
    }

    /**
     * The thumbnail comes from getThumbnailUrl, which is null for live sources; the view shows the
     * item as collected only on a successful insert.
     */
    protected void addCollect() {
        AnyvDatabase db = AnyvDatabase.getInstance();
        boolean ret = db.addVideoCollect(mId, mTitle, mUrl, getThumbnailUrl(),
                System.currentTimeMillis());
        if (ret) {
            toastToUser(R.string.add_collect_success);
            mContentView.setCollectState(true);
        } else {
            toastToUser(R.string.add_collect_failed);
        }
    }

    /**
     * Closes the player when no result broadcast arrived within CommonConstant.NETWORK_TIMEOUT.
     */
    protected void timeout() {
        closeActivity(R.string.error_time_out);
    }

    protected void onLiveVideoListResult(String jsonStr) {
        // Removing the pending timeout first keeps it from closing the activity after the result
        // has come in.
        mHandler.removeMessages(REQ_LIVE_VIDEO);
        mLiveSrc = DataParser.parseLiveSrcByJson(jsonStr);
        if (mLiveSrc == null || mLiveSrc.size() == 0) {
            closeActivity(R.string.no_live_src);
        } else {

            int size = mLiveSrc.size();
            LiveEntity liveItem;
            // prefer the normal quality stream, otherwise fall back to the last one
            for (int i = 0; i < size; i++) {
                liveItem = mLiveSrc.get(i);
                if (liveItem.getVideoQuality() == LiveEntity.STANDARD) {
                    mUrl = liveItem.getUrl();
                    setDefaultVQ(LiveEntity.STANDARD);
                    break;
                }
            }
            // Reached with mUrl null only when the loop found no STANDARD source, in which case
            // the last entry is used.
            if (mUrl == null) {
                liveItem = mLiveSrc.get(size - 1);
                mUrl = liveItem.getUrl();
                setDefaultVQ(liveItem.getVideoQuality());
            }
            // A single source greys out the quality text, matching doClickVQ, which ignores taps
            // when there are fewer than two sources.
            if (size == 1) {
                int color = getResources().getColor(R.color.color_dark_gray);
                mContentView.setVQTextColor(color);
            }
            mContentView.start(mUrl);
        }
    }

    /**
     * Cancels the courseware timeout and plays the first parsed URL, closing with a cannot-play
     * message when the list is null or empty.
     */
    protected void onCWVideoListResult(String jsonStr) {
        mHandler.removeMessages(REQ_CW_VIDEO);
        ArrayList<String> srcList = DataParser
                .parseVideoListByJson(jsonStr);
        if (srcList == null || srcList.size() == 0) {
            closeActivity(R.string.cannt_play);
        } else {
            mUrl = srcList.get(0);
            mContentView.start(mUrl);
        }
    }

    /**
     * During a seek gesture the buffer popup is not created, so it does not cover the seek
     * indicator; the finger-up handler creates it later if buffering is still on.
     */
    protected void startBuffering() {
        mBuffering = true;
        if (mControl != CONTROL_PROGRESS) {
            initPlayBufferView();
        }
    }

    protected void stopBuffering() {
        mBuffering = false;
        if (mBufferView != null) {
            mBufferView.dismiss();
        }
    }

    /**
     * The popup is shown on the first percentage update after it was created; with no popup, for
     * example during a seek gesture, the update is dropped.
     */
    protected void bufferPercentage(int percentage) {
        if (mBufferView != null) {
            mBufferView.setBufferProgress(percentage);
            if (!mBufferView.isShowing()) {
                mBufferView
                        .showAtLocation(mContentView, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Called on the first vertical scroll step: reuses or creates the gesture popup and volume
     * helper, reads the music stream volume and shows its percentage centered over the player.
     */
    protected void initVolumeControl() {
        if (mPlayControl == null) {
            mPlayControl = new GestureControlView(this);
        }
        if (mVolumeControl == null) {
            mVolumeControl = new VolumeControl(this);
        }
        mVolumeControl.initVolume(AudioManager.STREAM_MUSIC);
        int volume = mVolumeControl.getVolume();
        int res = 0;
        if (volume == 0) {
            res = R.mipmap.ic_gesture_volume_no;
        } else {
            res = R.mipmap.ic_gesture_volume;
        }
        mPlayControl.setControlImg(res);
        mPlayControl.setControlText(mVolumeControl.getPercentVol() + "%");

        mPlayControl.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
    }

    protected void closeActivity(int strId) {
        // -1 means finish without a message, as the back button does.
        if (strId != -1) {
            toastToUser(strId);
        }
        finish();
    }

    /**
     * Shows a dialog of three fixed labels; tapping position p seeks to p thirds of the duration,
     * so a 90000 duration and position 2 give 60000.
     */
    protected void showKPView() {
        KnowledgePointView kpView = new KnowledgePointView(this,
                R.style.dialog_popup_tyle2);
        kpView.setItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                int unit = mContentView.getDuration() / 3;
                int cur = unit * position;
                mContentView.seekTo(cur);
            }
        });
        ArrayList<String> kdList = new ArrayList<String>();
        kdList.add("知识点一");
        kdList.add("知识点二");
        kdList.add("知识点三");
        kpView.setDataList(kdList);
      // The window attributes are set before show so the dialog opens full height against the
      // right edge.
      Window dialogWindow = kpView.getWindow();  
      WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
      lp.width = WindowManager.LayoutParams.WRAP_CONTENT; 
      lp.height = WindowManager.LayoutParams.MATCH_PARENT; 
      lp.gravity=Gravity.RIGHT; 
      dialogWindow.setAttributes(lp);  
      kpView.show();  
    }

    /**
     * Called on the first horizontal scroll step when seeking is allowed: closes any buffer popup
     * and shows the seek popup with the current time, with the rewind icon for leftward motion
     * (positive disX).
     */
    protected void initPlayControl(float disX) {
        if (mBufferView != null) {
            mBufferView.dismiss();
        }
        if (mPlayControl == null) {
            mPlayControl = new GestureControlView(this);
        }
        String time = DataUtil.formatPlayTime(mContentView.getDuration(),
                mContentView.getCurrentPosition());
        int resId = R.mipmap.ic_gesture_forward;
        if (disX > 0) {
            resId = R.mipmap.ic_gesture_rewind;
        }
        mPlayControl.setControlImg(resId);
        mPlayControl.setControlText(time);
        mPlayControl.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
    }

    private void addPlayRecord() {
        // Live streams keep no play record; a finished video is stored with position -1, anything
        // else with its current position.
        if (mSrc != CommonConstant.VIDEO_SRC_LIVE) {
            int pos = -1;
            if (!mCompleted) {
                pos = mContentView.getCurrentPosition();
            }
            AnyvDatabase.getInstance().addPlayRecord(mId, mTitle, mUrl,
                    getThumbnailUrl(), pos, System.currentTimeMillis());
        }
    }

    /**
     * Creates the buffer popup without showing it; the dismiss listener clears the field so the
     * next buffering spell builds a new popup, which is why each use checks for null.
     */
    private void initPlayBufferView() {
        if (mBufferView == null) {
            mBufferView = new PlayBufferView(PlayerActivity.this);
            mBufferView.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mBufferView = null;
                }
            });
        }
    }

    private void initView() {
        SCREEN_W = getWindowManager().getDefaultDisplay().getWidth();
        AnyvLog.d(TAG, "SCREEN_W " + SCREEN_W);
        SCREEN_W = SCREEN_W * 2 / 3;
        mContentView = (PlayerView) findViewById(R.id.contentView);
        // The listener maps player view events onto this activity's state and handlers.
        mContentView.setUIListener(new PlayerView.UIListener() {

            @Override
            public void onRetry() {
                doOnRetry();
            }

            @Override
            public void onClickVideoQuality() {
                doClickVQ();
            }

            @Override
            public void onClickBack() {
                closeActivity(-1);
            }

            @Override
            public void onStart() {
                // Every start, retries and quality switches included, clears these flags until the
                // new stream prepares.
                mIsToolAvailable = false;
                mCompleted = false;
                mSuccess = false;
            }

            @Override
            public void onPrepared() {
                doOnPrepared();
            }

            @Override
            public void onComplete() {
                mCompleted = true;
            }

            @Override
            public void onAddCollect() {
                // Collect actions go through the Handler, so the database work runs as a later
                // message instead of inside the view callback.
                mHandler.sendEmptyMessage(ADD_COLLECT);
            }

            @Override
            public void onCancelCollect() {
                mHandler.sendEmptyMessage(CANCEL_COLLECT);

            }

            @Override
            public void onHideToolbar() {
                if (mVQView != null) {
                    mVQView.dismiss();
                }
            }

            @Override
            public void onError() {
                // An error disables the toolbar and seeking and closes any buffer popup.
                mIsToolAvailable = false;
                stopBuffering();
            }

            @Override
            public void onStartBuffering() {
                startBuffering();
            }

            @Override
            public void onStopBuffering() {
                stopBuffering();
            }

            @Override
            public void onBufferPercentage(int percent) {
                bufferPercentage(percent);
            }
        });
    }

    private void startGestureListener() {
        mDetector = new GestureDetector(this,
                new GestureDetector.OnGestureListener() {

                    // Scroll steps since the last touch-down; onDown resets it.
                    private int mScrollTimes = 0;

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1,
                            MotionEvent e2, float disX,
                            float disY) {
                        mTouchAction = CommonConstant.ON_SCROLL;
                        mScrollTimes++;
                        // the first scroll step decides between seeking and volume control
                        if (1 == mScrollTimes) {
                            // A first step that is more horizontal than vertical selects seeking,
                            // otherwise volume; the choice holds for the rest of the gesture even
                            // if the direction changes.
                            if (Math.abs(disX) > Math.abs(disY)) {
                                mControl = CONTROL_PROGRESS;
                                // Live, unprepared or finished playback gets no seek popup, and
                                // later steps are ignored as well.
                                if (needControlProgress()) {
                                    initPlayControl(disX);
                                }
                            } else {
                                mControl = CONTROL_VOLUME;
                                initVolumeControl();
                            }
                        } else {
                            switch (mControl) {
                            case CONTROL_PROGRESS:
                                if (needControlProgress()) {
                                    Log.e(TAG, "onScroll x=" + disX);
                                    controlProgress(disX);
                                }
                                break;
                            case CONTROL_VOLUME:
                                controlVolume(disY);
                                break;
                            default:
                                break;
                            }
                        }
                        // Returning true consumes each scroll step.
                        return true;

                    }

                    @Override
                    public void onShowPress(MotionEvent e) {
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                    }

                    @Override
                    public boolean onFling(MotionEvent e1,
                            MotionEvent e2, float disX,
                            float disY) {
                        return false;
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        mTouchAction = CommonConstant.ON_DOWN;
                        // Posts a delayed tap check; if a scroll sets mTouchAction to ON_SCROLL
                        // before the delay ends, the message does nothing.
                        mHandler.sendEmptyMessageDelayed(CommonConstant.ON_DOWN, CommonConstant.ON_DOWN_DELAY);
                        mScrollTimes = 0;
                        return true;
                    }
                });
    }

    private void startPlay() {
        boolean isInternetOK = true;
        Intent intent = getIntent();
        mSrc = intent
                .getIntExtra("video_src", CommonConstant.VIDEO_SRC_ON_DEMAND);
        if (mSrc == CommonConstant.VIDEO_SRC_LIVE) {
            mContentView.setMode(CommonConstant.LIVE_MODE);
        } else {
            mContentView.setMode(CommonConstant.ON_DEMAND_MODE);
        }
        AnyvDatabase db = AnyvDatabase.getInstance();
        // On-demand mode looks up the course by index in CoursewareList, shows its collect state
        // and asks the engine for its URL list, which arrives through the broadcast receiver.
        if (mSrc == CommonConstant.VIDEO_SRC_ON_DEMAND) {
            initBCReceiver();
            mIndex = intent.getIntExtra("cw_index", -1);
            CoursewareEntity cw = CoursewareList.getItem(mIndex);
            mTitle = cw.getCoursewareName();
            mId = cw.getCoursewareId();

            mContentView.setCollectState(db.hasCollected(mId));
            mContentView.setTitle(mTitle);
            int netType = LoginHelper.getInstance().getFtpNetworkType();
            int ret = EngineAgent.getInstance().reqVideoListOfCourseware(
                    netType, mId);
            // A nonzero engine return means the request was not sent; the close is posted as a
            // message, so onCreate finishes before the activity closes.
            if (ret != 0) {
                isInternetOK = false;
            }
            if (isInternetOK) {
                mHandler.sendEmptyMessageDelayed(REQ_CW_VIDEO,
                        CommonConstant.NETWORK_TIMEOUT);
            } else {
                mHandler.sendEmptyMessage(CLOSE_ACTIVITY);
            }
        } else {
            mTitle = intent.getStringExtra("video_title");
            mContentView.setTitle(mTitle);
            // Live mode asks the engine for the room URLs by the "ltid" extra and waits for the
            // broadcast under its own timeout.
            if (mSrc == CommonConstant.VIDEO_SRC_LIVE) {
                initBCReceiver();
                String ltid = intent
                        .getStringExtra("ltid");
                int ret = EngineAgent.getInstance().ftpLivingRoomURLReq(ltid);
                if (ret != 0) {
                    isInternetOK = false;
                }
                if (isInternetOK) {
                    mHandler.sendEmptyMessageDelayed(REQ_LIVE_VIDEO,
                            CommonConstant.NETWORK_TIMEOUT);
                } else {
                    mHandler.sendEmptyMessage(CLOSE_ACTIVITY);
                }
            } else {
                // Collect and play-record modes start directly from the intent's URL; play records
                // also restore the saved position first.
                mId = intent.getStringExtra("cwid");
                mContentView.setCollectState(db.hasCollected(mId));
                mUrl = intent.getStringExtra("url");
                if (mSrc == CommonConstant.VIDEO_SRC_PLAY_RECORD) {
                    int pos = intent.getIntExtra("video_pos", 0);
                    mContentView.setPlayPosition(pos);
                }

                mContentView.start(mUrl);
            }
        }

    }

    private void toastToUser(int strId) {
        Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns null for live sources and any mode not listed.
     */
    private String getThumbnailUrl() {
        AnyvDatabase database = AnyvDatabase.getInstance();
        String url = null;
        switch (mSrc) {
        case CommonConstant.VIDEO_SRC_ON_DEMAND:
            url = CoursewareList.getItem(mIndex).getPicUrl();
            break;
        case CommonConstant.VIDEO_SRC_COLLECT:
            url = database.getThumbnailOfCollect(mId);
            break;
        case CommonConstant.VIDEO_SRC_PLAY_RECORD:
            url = database.getThumbnailOfPlayRecord(mId);
            break;

        default:
            break;
        }
        return url;
    }

    private void initBCReceiver() {
        // One receiver handles both result actions and is registered only in on-demand and live
        // modes; from Android 13 it is registered as not exported, so other apps cannot send to
        // it.
        mBCReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("anyv.broadcast.action.ftp_cw_video_list")) {
                    String jsonData = intent
                            .getStringExtra("json_data");
                    onCWVideoListResult(jsonData);
                } else if (action.equals("anyv.broadcast.action.ftp_living_room_url")) {
                    String jsonData = intent
                            .getStringExtra("json_data");
                    onLiveVideoListResult(jsonData);
                }

            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("anyv.broadcast.action.ftp_cw_video_list");
        intentFilter.addAction("anyv.broadcast.action.ftp_living_room_url");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBCReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBCReceiver, intentFilter);
        }
    }

    /**
     * Seeking is allowed only for non-live sources after preparation and before completion.
     */
    private boolean needControlProgress() {
        return mSrc != CommonConstant.VIDEO_SRC_LIVE && mIsToolAvailable
                && !mCompleted;
    }

    private void closeBCReceiver() {
        // The null check makes this a no-op in modes that never registered a receiver.
        if (mBCReceiver != null) {
            unregisterReceiver(mBCReceiver);
            mBCReceiver = null;
        }
    }

    private void initVideoQualityView() {
        // Built once on first use: marks which of HIGH, STANDARD and SMOOTH exist in mLiveSrc as
        // 1s in a three-slot array, so HIGH and SMOOTH sources give {1,0,1}.
        if (mVQView == null) {
            mVQView = new VideoQualityView(this);
            int size = mLiveSrc.size();
            int[] qvArray = new int[3];
            int vq;
            for (int i = 0; i < size; i++) {
                vq = mLiveSrc.get(i).getVideoQuality();
                switch (vq) {
                case LiveEntity.HIGH:
                    qvArray[0] = 1;
                    break;
                case LiveEntity.STANDARD:
                    qvArray[1] = 1;
                    break;
                case LiveEntity.SMOOTH:
                    qvArray[2] = 1;
                    break;
                default:
                    break;
                }
            }
            mVQView.configQV(qvArray);
            // Each choice closes the chooser and posts its quality as a Handler message.
            mVQView.setUIListener(new VideoQualityView.UIListener() {

                @Override
                public void onVideoSmooth() {
                    mVQView.dismiss();
                    mHandler.sendEmptyMessage(LiveEntity.SMOOTH);
                }

                @Override
                public void onVideoNormal() {
                    mVQView.dismiss();
                    mHandler.sendEmptyMessage(LiveEntity.STANDARD);
                }

                @Override
                public void onVideoHigh() {
                    mVQView.dismiss();
                    mHandler.sendEmptyMessage(LiveEntity.HIGH);
                }
            });
            int[] location = new int[2];
            // The popup is placed at the quality button's x minus its width, with the player's
            // bottom bar height as its y offset.
            mY = mContentView.getBottomH();
            mContentView.getVQLocation(location);
            mX = location[0] - mContentView.getVQWidth();
        }
    }

    private void release() {
        // Removes both pending timeouts and drops the handler, then unregisters the receiver and
        // releases the player view.
        if (mHandler != null) {
            mHandler.removeMessages(REQ_CW_VIDEO);
            mHandler.removeMessages(REQ_LIVE_VIDEO);
            mHandler = null;
        }
        closeBCReceiver();
        mContentView.release();
    }

}
