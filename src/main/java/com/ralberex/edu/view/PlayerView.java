/*
 * Wraps a BVideoView in a RelativeLayout that adds a loading preview, top and bottom toolbars, a
 * retry panel and, in on-demand mode, a seek bar with time labels, and reports user and player
 * events to a UIListener. Player callbacks are turned into messages on mUIHandler, so views and
 * the listener are touched on that handler's thread. start() queues a play request to EventHandler
 * on a background HandlerThread, where doPlay may block. mPlayerStatus and mPlayLock are shared by
 * doPlay and the completion and error callbacks, so a new playback waits until the previous one
 * has ended or failed. The collect icon, seek bar and time views are bound only when setMode
 * selects on-demand mode, and release() stops the thread and detaches every callback.
 */
package com.ralberex.edu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralberex.edu.R;
import com.ralberex.edu.utils.CommonConstant;
import com.ralberex.edu.utils.DataUtil;
import com.baidu.cyberplayer.core.BVideoView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PlayerView extends RelativeLayout {
    private static final String TAG = "PlayerView";

    /**
     * Every call site in this class checks mUIListener for null first, so the view works with no
     * listener set.
     */
    public interface UIListener {
        public void onPrepared();

        public void onHideToolbar();

        public void onComplete();

        public void onError();

        public void onStartBuffering();

        public void onStopBuffering();

        public void onBufferPercentage(int percentage);

        public void onStart();

        public void onRetry();

        public void onClickBack();

        public void onClickVideoQuality();

        public void onAddCollect();

        public void onCancelCollect();
    }

    /**
     * Message codes for mUIHandler, dispatched by the switch in its handleMessage.
     */
    private static final int UPDATE_CURRPOSITION = 1;

    private static final int ON_PREPARED = 2;

    private static final int ON_ERROR = 3;

    private static final int HIDE_TOOLBAR = 4;

    private static final int ON_COMPLETE = 5;

    private static final int START_BUFFERING = 6;

    private static final int STOP_BUFFERING = 7;

    private static final int BUFFER_PERCENT = 8;

    /**
     * Polling interval in milliseconds for doUpdatePlayPosition: 200 ms means the seek bar
     * refreshes five times a second.
     */
    private static final int UPDATE_TIME = 200;

    /**
     * Delay in milliseconds before HIDE_TOOLBAR hides both toolbars after
     * changeVisibilityOfToolbar or showToolbar shows them.
     */
    private static final int SHOW_TIME = 5000;

    /**
     * Shared by all instances; each initView overwrites it from that view's context.
     */
    private static String PREVIEW_FORMAT;

    protected UIListener mUIListener;

    /**
     * mPlayStateResId also serves as the play state: doClickPlayState treats selector_pause as
     * playing. mCollectState keeps the mipmap id that clickCollect compares to choose between add
     * and cancel.
     */
    private int mPlayStateResId, mCollectState;

    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that constructs
     * the view. Player listeners post here rather than touching views directly.
     */
    protected Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ON_PREPARED:
                    doPrepared();
                    break;
                case ON_ERROR:
                    handleOnError(msg.arg1, msg.arg2);
                    break;
                case UPDATE_CURRPOSITION:
                    doUpdatePlayPosition();
                    break;
                case HIDE_TOOLBAR:
                    setVisibilityOfToolbar(GONE);
                    break;
                case ON_COMPLETE:
                    doComplete();
                    break;
                case START_BUFFERING:
                    if (mUIListener != null) {
                        mUIListener.onStartBuffering();
                    }
                    break;
                case STOP_BUFFERING:
                    if (mUIListener != null) {
                        mUIListener.onStopBuffering();
                    }
                    break;
                case BUFFER_PERCENT:
                    if (mUIListener != null) {
                        mUIListener.onBufferPercentage(msg.arg1);
                    }
                    break;
            }
        }
    };

    /**
     * Background thread whose looper runs mEventHandler; started from initView and quit in
     * release().
     */
    private HandlerThread mHandlerThread;

    private Context mContext;

    private String mShareUrl, mTitle, mUrl;

    /**
     * Goes IDLE, then PREPARING in doPlay, then PREPARED in doPrepared, and returns to IDLE only
     * through the completion or error callback.
     */
    private int mPlayerStatus = CommonConstant.PLAYER_IDLE;

    /**
     * mCurrentPos and mDuration cache the position and length from polling and seek-bar drags;
     * mMode is set through setMode.
     */
    private int mCurrentPos, mDuration, mMode;

    /**
     * Position the next doPlay seeks to in on-demand mode; set by pause, seek-bar drags, errors
     * and setPlayPosition, and zeroed after use and on completion.
     */
    private int mPositionWhenPaused;

    protected BVideoView mPlayer;

    private LinearLayout mPreview;

    private TextView mPreviewText;

    private ImageView mProgress, mCollect;

    private RelativeLayout mBottomToolbar, mRetryParent;

    private ImageView mStateView;

    private TextView mVideoQuality, mTitleView;

    protected TextView mCurrentTime, mTotalTime;

    private SeekBar mSeekBar;

    protected AnimationDrawable mDrawable;

    private EventHandler mEventHandler;

    private final Object mPlayLock = new Object();

    private LinearLayout mTopToolbar;

    /**
     * Only EVENT_PLAY is acted on. It calls doPlay on mHandlerThread, so the wait inside it never
     * blocks the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CommonConstant.EVENT_PLAY:
                    doPlay();
                    break;
                default:
                    break;
            }
        }
    }

    public void setUIListener(UIListener listener) {
        mUIListener = listener;
    }

    /**
     * initOnDemandOnly binds mCollect, the seek bar and the time views, so setCollectState,
     * seekToEnd and the on-demand paths depend on this being called with ON_DEMAND_MODE first.
     * Other modes only show the quality label.
     */
    public void setMode(int mode) {
        mMode = mode;
        if (mMode == CommonConstant.ON_DEMAND_MODE) {
            initOnDemandOnly();
        } else {
            mVideoQuality.setVisibility(VISIBLE);
        }
    }

    public void setTitle(String title) {
        mTitle = title;
        mTitleView.setText(title);
        // PREVIEW_FORMAT is a static field filled in initView. It must contain one format
        // specifier for the title.
        mPreviewText.setText(String.format(PREVIEW_FORMAT, title));
    }

    /**
     * The play request is queued first, then the preview, toolbars and retry panel are updated at
     * once, so the screen shows loading while doPlay may still be waiting for the previous
     * playback to end.
     */
    public void start(String url) {
        if (mUIListener != null) {
            mUIListener.onStart();
        }
        mUrl = url;
        mEventHandler.sendEmptyMessage(CommonConstant.EVENT_PLAY);
        startPreview();
        setVisibilityOfToolbar(GONE);
        mRetryParent.setVisibility(GONE);
    }

    /**
     * A zero cached position is refreshed only while the player is actually playing. Otherwise it
     * returns the last value polled, sought with the seek bar, or reset.
     */
    public int getCurrentPosition() {
        if (mCurrentPos == 0 && isPlaying()) {
            mCurrentPos = mPlayer.getCurrentPosition();
        }

        return mCurrentPos;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * In on-demand mode the position is saved and polling stops. The selector_play icon is what
     * doClickPlayState later reads as paused.
     */
    public void pause() {
        mPlayer.pause();
        if (mMode == CommonConstant.ON_DEMAND_MODE) {
            mPositionWhenPaused = mPlayer.getCurrentPosition();
            mUIHandler.removeMessages(UPDATE_CURRPOSITION);
        }
        mPlayStateResId = R.drawable.selector_play;
        mStateView.setImageResource(mPlayStateResId);
    }

    /**
     * Restarts the polling loop that doPrepared began; no loop runs in other modes.
     */
    public void resume() {
        mPlayer.resume();
        if (mMode == CommonConstant.ON_DEMAND_MODE) {
            mUIHandler.sendEmptyMessage(UPDATE_CURRPOSITION);
        }
        mPlayStateResId = R.drawable.selector_pause;
        mStateView.setImageResource(mPlayStateResId);
    }

    /**
     * Drops pending UI messages and nulls mUIHandler, then ends the event thread, waking a doPlay
     * that waits. Every player listener that posts to mUIHandler is detached. After this call, any
     * method that uses mUIHandler throws.
     */
    public void release() {
        // Guarded so a second release() call skips this block.
        if (mUIHandler != null) {
            if (mMode == CommonConstant.ON_DEMAND_MODE) {
                mUIHandler.removeMessages(UPDATE_CURRPOSITION);
            }
            mUIHandler.removeMessages(ON_PREPARED);
            mUIHandler.removeMessages(ON_ERROR);
            mUIHandler.removeMessages(HIDE_TOOLBAR);
            mUIHandler.removeMessages(ON_COMPLETE);
            mUIHandler = null;
        }

        if (mHandlerThread != null) {
            // quit stops the looper; interrupt wakes a doPlay blocked in mPlayLock.wait, which
            // then returns without playing.
            mHandlerThread.quit();
            mHandlerThread.interrupt();
            mHandlerThread = null;
        }

        if (mPlayer != null) {
            mPlayer.setOnCompletionWithParamListener(null);
            mPlayer.setOnPreparedListener(null);
            mPlayer.setOnErrorListener(null);
            mPlayer.setOnSeekCompleteListener(null);
            mPlayer.setOnInfoListener(null);
            mPlayer.setOnPlayingBufferCacheListener(null);
        }
        mUIListener = null;
    }

    /**
     * The null check lets stop run after release(). mPlayerStatus is left alone here and changes
     * only when the player reports completion or error.
     */
    public void stop() {
        mPlayer.stopPlayback();
        if (mMode == CommonConstant.ON_DEMAND_MODE && mUIHandler != null) {
            mUIHandler.removeMessages(UPDATE_CURRPOSITION);
        }
    }

    public void seekTo(int sec) {

        mPlayer.seekTo(sec);
    }

    public void setPlayPosition(int pos) {

        mPositionWhenPaused = pos;
    }

    /**
     * Needs PREPARED status as well, so a player that has started but has not yet reported
     * onPrepared reports false.
     */
    public boolean isPlaying() {
        return mPlayerStatus == CommonConstant.PLAYER_PREPARED && mPlayer.isPlaying();
    }

    public void setVQTextColor(int color) {
        mVideoQuality.setTextColor(color);
    }

    public void setVideoQualityText(int resId) {
        mVideoQuality.setText(resId);
    }

    /**
     * Toggles by the bottom toolbar's visibility, and the top toolbar follows it. Only showing
     * restarts the SHOW_TIME timer.
     */
    public void changeVisibilityOfToolbar() {
        int v = mBottomToolbar.getVisibility();
        if (v == VISIBLE) {
            v = GONE;
        } else {
            v = VISIBLE;
            // hide toolbar after SHOW_TIME
            mUIHandler.removeMessages(HIDE_TOOLBAR);
            mUIHandler.sendEmptyMessageDelayed(HIDE_TOOLBAR, SHOW_TIME);
        }
        setVisibilityOfToolbar(v);
    }

    /**
     * Unlike changeVisibilityOfToolbar this never hides. When the toolbar is already visible, the
     * pending HIDE_TOOLBAR is removed so the new one pushes the hide back a full SHOW_TIME.
     */
    public void showToolbar() {
        int v = mBottomToolbar.getVisibility();
        if (v == VISIBLE) {
            mUIHandler.removeMessages(HIDE_TOOLBAR);
        } else {
            setVisibilityOfToolbar(VISIBLE);
        }
        // hide toolbar after SHOW_TIME
        mUIHandler.sendEmptyMessageDelayed(HIDE_TOOLBAR, SHOW_TIME);
    }

    /**
     * Fills location with the quality label's screen x and y, so the caller passes an int array of
     * at least two elements.
     */
    public void getVQLocation(int[] location) {
        mVideoQuality.getLocationOnScreen(location);
    }

    public int getVQWidth() {

        return mVideoQuality.getWidth();
    }

    public int getBottomH() {

        return mBottomToolbar.getHeight();
    }

    /**
     * The icon id is also the state clickCollect reads, so the host must call this again after
     * handling onAddCollect or onCancelCollect.
     */
    public void setCollectState(boolean collected) {
        if (collected) {
            mCollectState = R.mipmap.ic_collected;
        } else {
            mCollectState = R.mipmap.ic_uncollected;
        }
        mCollect.setImageResource(mCollectState);
    }

    /**
     * Shows a finished state without a player event: doComplete resets the icon and stops polling,
     * then the total time, the seek-bar maximum and the progress are set to 0.
     */
    public void seekToEnd() {
        doComplete();
        mTotalTime.setText(DataUtil.secondsToString(0));
        mSeekBar.setMax(0);
        mSeekBar.setProgress(0);
    }

    /**
     * All three constructors run initView, which inflates the layout and starts the event thread.
     */
    public PlayerView(Context context) {
        super(context);
        initView(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Runs on mUIHandler and reschedules itself every UPDATE_TIME ms until removeMessages stops
     * it. Duration and seek bar are updated only once the position is positive, so while the
     * player still reports 0 they keep the values doPrepared set.
     */
    protected void doUpdatePlayPosition() {
        mCurrentPos = mPlayer.getCurrentPosition();
        if (mCurrentPos > 0) {
            mDuration = mPlayer.getDuration();
            mTotalTime.setText(DataUtil.secondsToString(mDuration));
            mSeekBar.setMax(mDuration);
            mSeekBar.setProgress(mCurrentPos);
        }

        mUIHandler.sendEmptyMessageDelayed(UPDATE_CURRPOSITION, UPDATE_TIME);
    }

    protected void doPrepared() {
        mPlayerStatus = CommonConstant.PLAYER_PREPARED;
        stopPreview();
        setVisibilityOfToolbar(VISIBLE);
        mPlayStateResId = R.drawable.selector_pause;
        mStateView.setImageResource(mPlayStateResId);

        // Duration is read once here to size the seek bar; polling then keeps the maximum and
        // progress current.
        if (mMode == CommonConstant.ON_DEMAND_MODE) {
            mDuration = mPlayer.getDuration();
            mTotalTime.setText(DataUtil.secondsToString(mDuration));
            mSeekBar.setMax(mDuration);
            mSeekBar.setProgress(0);
            // start update playback progress
            mUIHandler.sendEmptyMessage(UPDATE_CURRPOSITION);
        }

        if (mUIListener != null) {
            mUIListener.onPrepared();
        }
    }

    /**
     * Runs on the event HandlerThread, never on the UI thread, because it can block. If a previous
     * playback has not reached state 6, it waits on mPlayLock until doCompletionWithParam or
     * doError sets state 6 and calls notify, both under the same lock as the check, so the notify
     * can't come between them. release() interrupts the wait, and nothing is played then.
     */
    protected void doPlay() {
        synchronized (mPlayLock) {
            if (mPlayerStatus != CommonConstant.PLAYER_IDLE) {
                try {
                    mPlayLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        // The whole URL is percent-encoded, then separators and spaces are restored. Example: "a
        // b/c?x=1" encodes to "a+b%2Fc%3Fx%3D1" and becomes "a%20b/c?x=1". Because "%25" is turned
        // back last, an input that already holds "%20" keeps it.
        String url;
        try {
            url = URLEncoder.encode(mUrl, "utf-8")
                    .replaceAll("\\+", "%20").replaceAll("%3A", ":")
                    .replaceAll("%2F", "/").replaceAll("%3F", "?").replaceAll("%3D", "=")
                    .replaceAll("%26", "&").replaceAll("%25", "%");
            mShareUrl = url;
        } catch (UnsupportedEncodingException e) {
            url = mUrl;
            mShareUrl = url;
            e.printStackTrace();
        }

        // mShareUrl keeps this same string for the share intent.
        mPlayer.setVideoPath(url);

        // 点播从页面处回来的时候需要拖动位置
        if (mMode == CommonConstant.ON_DEMAND_MODE && mPositionWhenPaused > 0) {
            // Seeks before start so playback resumes where a pause, an error or a drag left off.
            // It is zeroed so a later start begins at 0.
            mPlayer.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = 0;
        }
        // Set before start so that a following start request waits in doPlay until this playback
        // completes or fails.
        mPlayerStatus = CommonConstant.PLAYER_PREPARING;
        mPlayer.start();
    }

    /**
     * Zeroing mPositionWhenPaused makes the next start begin from 0 rather than from the last
     * saved position.
     */
    protected void doComplete() {
        mPositionWhenPaused = 0;
        mPlayStateResId = R.drawable.selector_play;
        mStateView.setImageResource(mPlayStateResId);
        if (mMode == CommonConstant.ON_DEMAND_MODE) {
            mUIHandler.removeMessages(UPDATE_CURRPOSITION);
        }

        if (mUIListener != null) {
            mUIListener.onComplete();
        }
    }

    /**
     * mCurrentPos is cleared before the status is reset under the lock. Only param 307 tells the
     * UI of completion; any other value just frees the player for the next doPlay.
     */
    protected void doCompletionWithParam(int param) {
        mCurrentPos = 0;

        synchronized (mPlayLock) {
            mPlayerStatus = CommonConstant.PLAYER_IDLE;
            mPlayLock.notify();
        }
        if (param == 307) {
            mUIHandler.sendEmptyMessage(ON_COMPLETE);
        }
    }

    /**
     * Runs on mUIHandler after doError. In on-demand mode it stops polling and keeps mCurrentPos,
     * the last polled or dragged position, so the next doPlay seeks back there.
     */
    protected void handleOnError(int what, int extra) {
        stopPreview();

        if (mMode == CommonConstant.ON_DEMAND_MODE) {
            mUIHandler.removeMessages(UPDATE_CURRPOSITION);
        }
        mRetryParent.setVisibility(VISIBLE);
        setVisibilityOfToolbar(GONE);

        if (mMode == CommonConstant.ON_DEMAND_MODE) {
            mPositionWhenPaused = mCurrentPos;
        }

        if (mUIListener != null) {
            mUIListener.onError();
        }
    }

    /**
     * Error callback, called from the player. Like completion, it sets state 6 and releases a
     * waiting doPlay, then moves the error codes onto the UI thread. release() detaches it, since
     * mUIHandler is null after release().
     */
    protected void doError(int what, int extra) {
        synchronized (mPlayLock) {
            mPlayerStatus = CommonConstant.PLAYER_IDLE;
            mPlayLock.notify();
        }
        Message msg = new Message();
        msg.what = ON_ERROR;
        msg.arg1 = what;
        msg.arg2 = extra;
        mUIHandler.sendMessage(msg);
    }

    /**
     * Chooses by the icon last set through setCollectState, not by any state kept here.
     */
    protected void clickCollect() {
        if (mUIListener != null) {
            if (mCollectState == R.mipmap.ic_uncollected) {
                mUIListener.onAddCollect();
            } else {
                mUIListener.onCancelCollect();
            }
        }
    }

    /**
     * A pause icon means playing, so it pauses. Otherwise an IDLE player, after completion or an
     * error, is restarted from mUrl through start, and any other status is resumed.
     */
    protected void doClickPlayState() {
        if (mPlayStateResId == R.drawable.selector_pause) {
            pause();
        } else {

            if (mPlayerStatus == CommonConstant.PLAYER_IDLE) {
                start(mUrl);
            } else {
                resume();
            }
        }
    }

    /**
     * Views are bound before startEventHandlerThread, and mEventHandler exists before any caller
     * can reach start(). mUIHandler is already created as a field when initPlayer registers the
     * listeners that use it.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.player, this, true);
        PREVIEW_FORMAT = context.getString(R.string.preview_formate);

        // init views
        initPreview();
        initTopToolbar();
        initPlayer();
        initRetryView();
        initBottomToolbar();

        startEventHandlerThread();
    }

    private void startEventHandlerThread() {
        mHandlerThread = new HandlerThread("player handler thread",
                Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mEventHandler = new EventHandler(mHandlerThread.getLooper());
    }

    /**
     * The visibility check keeps a second call from starting the animation again. The start runs
     * in a runnable posted to mProgress, after the current message is done.
     */
    private void startPreview() {
        if (mPreview.getVisibility() != VISIBLE) {
            mPreview.setVisibility(VISIBLE);
            mProgress.post(new Runnable() {
                @Override
                public void run() {
                    mDrawable.start();
                }
            });
        }
    }

    private void stopPreview() {
        if (mPreview.getVisibility() != GONE) {
            mDrawable.stop();
            mPreview.setVisibility(GONE);
        }
    }

    private void initPreview() {
        mPreview = (LinearLayout) findViewById(R.id.preview);
        mPreviewText = (TextView) findViewById(R.id.preview_text);
        mProgress = (ImageView) findViewById(R.id.progress);
        mDrawable = (AnimationDrawable) mProgress.getDrawable();
    }

    /**
     * Only hiding notifies the listener, and that also happens on every start() and every error.
     */
    private void setVisibilityOfToolbar(int visibility) {
        mBottomToolbar.setVisibility(visibility);
        mTopToolbar.setVisibility(visibility);
        if (visibility == GONE && mUIListener != null) {
            mUIListener.onHideToolbar();
        }
    }

    private void initTopToolbar() {
        mTopToolbar = (LinearLayout) findViewById(R.id.top_toolbar);
        ImageView back = (ImageView) findViewById(R.id.back);
        mTitleView = (TextView) findViewById(R.id.title);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mUIListener != null) {
                    mUIListener.onClickBack();
                }
            }
        });
    }

    /**
     * Every listener only forwards: completion and error go to the lock-holding helpers, and the
     * rest post to mUIHandler.
     */
    private void initPlayer() {
        mPlayer = (BVideoView) findViewById(R.id.player_view);
        mPlayer.setOnCompletionWithParamListener(new BVideoView.OnCompletionWithParamListener() {

            @Override
            public void OnCompletionWithParam(int param) {
                doCompletionWithParam(param);
            }
        });
        mPlayer.setOnErrorListener(new BVideoView.OnErrorListener() {

            @Override
            public boolean onError(int what, int extra) {
                doError(what, extra);
                return true;
            }
        });

        mPlayer.setOnPreparedListener(new BVideoView.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Posts instead of calling doPrepared, so the views change on mUIHandler's thread.
                mUIHandler.sendEmptyMessage(ON_PREPARED);
            }
        });
        mPlayer.setOnInfoListener(new BVideoView.OnInfoListener() {

            @Override
            public boolean onInfo(int what, int extra) {
                // 701: buffering start, 702: buffering end
                if (what == 701) {
                    mUIHandler.sendEmptyMessage(START_BUFFERING);
                } else if (what == 702) {
                    mUIHandler.sendEmptyMessage(STOP_BUFFERING);
                } else if (what == 851) {
                    // 851 is treated the same as 702 and ends the buffering state.
                    mUIHandler.sendEmptyMessage(STOP_BUFFERING);
                }
                return true;
            }
        });
        mPlayer.setOnPlayingBufferCacheListener(new BVideoView.OnPlayingBufferCacheListener() {

            @Override
            public void onPlayingBufferCache(int percent) {
                // arg1 carries the percentage through to onBufferPercentage.
                Message msg = new Message();
                msg.what = BUFFER_PERCENT;
                msg.arg1 = percent;
                mUIHandler.sendMessage(msg);
            }
        });

        mPlayer.showCacheInfo(false);
    }

    /**
     * The share button is hidden here, yet it still gets an icon and a listener that send mTitle
     * and mShareUrl through a chooser.
     */
    private void initOnDemandOnly() {
        // collect
        mCollect = (ImageView) findViewById(R.id.action);
        mCollect.setVisibility(VISIBLE);

        // share
        ImageView share = (ImageView) findViewById(R.id.action1);
        share.setVisibility(GONE);

        // time
        mCurrentTime = (TextView) findViewById(R.id.c_time);
        mTotalTime = (TextView) findViewById(R.id.t_time);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mCurrentTime.setVisibility(VISIBLE);
        mTotalTime.setVisibility(VISIBLE);
        mSeekBar.setVisibility(VISIBLE);

        // set listener
        mCollect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickCollect();
            }
        });
        share.setImageResource(R.drawable.selector_btn_share);
        share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                String subject = mContext.getString(R.string.share);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        mTitle + " " + mShareUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(Intent.createChooser(intent, subject));
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                mCurrentTime.setText(DataUtil.secondsToString(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling stops while the thumb is dragged, so it cannot pull the progress back
                // under the user's finger.
                mUIHandler.removeMessages(UPDATE_CURRPOSITION);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The release position becomes both the cached position and the resume point.
                // Polling restarts here only if still playing; otherwise resume() restarts it.
                mPlayer.seekTo(seekBar.getProgress());
                mCurrentPos = seekBar.getProgress();
                mPositionWhenPaused = seekBar.getProgress();
                if (mPlayer.isPlaying()) {

                    mUIHandler.sendEmptyMessage(UPDATE_CURRPOSITION);
                }
            }
        });
    }

    private void initRetryView() {
        mRetryParent = (RelativeLayout) findViewById(R.id.error_retry);
        TextView text = (TextView) findViewById(R.id.error_text);
        Resources res = mContext.getResources();
        // setCompoundDrawables draws nothing without bounds, so the icon gets bounds at its
        // minimum size.
        Drawable dw = res.getDrawable(R.mipmap.ic_network_warning);
        dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
        text.setCompoundDrawables(dw, null, null, null);
        text.setCompoundDrawablePadding(res
                .getDimensionPixelSize(R.dimen.normal_space));

        Button retryBtn = (Button) findViewById(R.id.retry);
        retryBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mUIListener != null) {
                    mUIListener.onRetry();
                }
            }
        });
    }

    private void initBottomToolbar() {
        mBottomToolbar = (RelativeLayout) findViewById(R.id.bottom_toolbar);
        mStateView = (ImageView) findViewById(R.id.player_state);
        mVideoQuality = (TextView) findViewById(R.id.video_quality);

        // The state button shares doClickPlayState with no other view here.
        mStateView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doClickPlayState();
            }
        });
        mVideoQuality.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mUIListener != null) {
                    mUIListener.onClickVideoQuality();
                }
            }
        });
    }
}
