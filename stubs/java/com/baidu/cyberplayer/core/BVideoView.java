// Stand-in for com.baidu.cyberplayer.core.BVideoView: a SurfaceView that plays a path or URL
// through android.media.MediaPlayer. Positions and durations are in seconds. Player events are
// passed on from the thread of the Looper that created the MediaPlayer (the caller of start()).
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BVideoView extends SurfaceView {

    public interface OnCompletionWithParamListener { void OnCompletionWithParam(int param); }
    public interface OnErrorListener { boolean onError(int what, int extra); }
    public interface OnPreparedListener { void onPrepared(); }
    public interface OnSeekCompleteListener { void onSeekComplete(); }
    public interface OnInfoListener { boolean onInfo(int what, int extra); }
    public interface OnPlayingBufferCacheListener { void onPlayingBufferCache(int percent); }

    /** Completion param for media played to its end; a stop reports STOPPED. */
    private static final int PLAYED_TO_END = 307, STOPPED = 0;

    private volatile OnCompletionWithParamListener mCompletion;
    private volatile OnErrorListener mError;
    private volatile OnPreparedListener mPrepared;
    private volatile OnSeekCompleteListener mSeekComplete;
    private volatile OnInfoListener mInfo;
    private volatile OnPlayingBufferCacheListener mBufferCache;

    private MediaPlayer mPlayer;
    private SurfaceHolder mHolder;
    private String mPath;
    private boolean mIsPrepared, mPauseWanted, mShowCacheInfo;
    private int mPendingSeekSec;
    /** Position (s) to pick up again in resume() after losing the surface stopped playback; -1 if none. */
    private int mResumeSec = -1;

    public BVideoView(Context context) {
        this(context, null);
    }

    public BVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                synchronized (BVideoView.this) {
                    mHolder = holder;
                    if (mPlayer != null) {
                        mPlayer.setDisplay(holder);
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // A player cannot keep a lost surface: playback ends here, and resume() restarts it.
                int pos;
                synchronized (BVideoView.this) {
                    mHolder = null;
                    if (mPlayer == null) {
                        return;
                    }
                    pos = mIsPrepared ? getCurrentPosition() : mPendingSeekSec;
                }
                stopPlayback();
                synchronized (BVideoView.this) {
                    mResumeSec = pos;
                }
            }
        });
    }

    public void setVideoPath(String path) {
        mPath = path;
    }

    /** Starts playing the path from setVideoPath; a failure is reported to OnErrorListener. */
    public synchronized void start() {
        releasePlayer();
        mResumeSec = -1;
        mPauseWanted = false;
        MediaPlayer mp = new MediaPlayer();
        mPlayer = mp;
        Relay relay = new Relay(mp);
        mp.setOnPreparedListener(relay);
        mp.setOnCompletionListener(relay);
        mp.setOnErrorListener(relay);
        mp.setOnInfoListener(relay);
        mp.setOnBufferingUpdateListener(relay);
        mp.setOnSeekCompleteListener(relay);
        try {
            mp.setDataSource(mPath);
            if (mHolder != null) {
                mp.setDisplay(mHolder);
            }
            mp.setScreenOnWhilePlaying(true);
            mp.prepareAsync();
        } catch (Exception e) { // IOException, IllegalArgumentException, IllegalStateException...
            releasePlayer();
            // Reported after the caller's current message, as a player error would be.
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    OnErrorListener l = mError;
                    if (l != null) {
                        l.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    public synchronized void pause() {
        mPauseWanted = true;
        if (mIsPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void resume() {
        synchronized (this) {
            mPauseWanted = false;
            if (mPlayer != null) {
                if (mIsPrepared && !mPlayer.isPlaying()) {
                    mPlayer.start();
                }
                return;
            }
            if (mResumeSec < 0 || mPath == null) {
                return;
            }
            mPendingSeekSec = mResumeSec;
        }
        start();
    }

    /** Stops and releases the player, then reports completion with a param other than 307. */
    public void stopPlayback() {
        synchronized (this) {
            releasePlayer();
            mPendingSeekSec = 0;
            mResumeSec = -1;
        }
        OnCompletionWithParamListener l = mCompletion;
        if (l != null) {
            l.OnCompletionWithParam(STOPPED);
        }
    }

    /** Seeks to sec seconds; before the media is prepared the seek waits for it. */
    public synchronized void seekTo(int sec) {
        if (mIsPrepared) {
            mPlayer.seekTo(sec * 1000);
        } else {
            mPendingSeekSec = sec;
        }
    }

    public synchronized boolean isPlaying() {
        return mIsPrepared && mPlayer.isPlaying();
    }

    public synchronized int getCurrentPosition() {
        return mIsPrepared ? mPlayer.getCurrentPosition() / 1000 : 0;
    }

    /** Duration in seconds; 0 while unknown (not prepared, or a live stream). */
    public synchronized int getDuration() {
        return mIsPrepared ? Math.max(0, mPlayer.getDuration() / 1000) : 0;
    }

    /** The MediaPlayer shows no cache overlay; the flag is kept for the caller's benefit only. */
    public void showCacheInfo(boolean show) {
        mShowCacheInfo = show;
    }

    public void setOnCompletionWithParamListener(OnCompletionWithParamListener l) { mCompletion = l; }
    public void setOnErrorListener(OnErrorListener l) { mError = l; }
    public void setOnPreparedListener(OnPreparedListener l) { mPrepared = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { mSeekComplete = l; }
    public void setOnInfoListener(OnInfoListener l) { mInfo = l; }
    public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener l) { mBufferCache = l; }

    @Override
    protected void onDetachedFromWindow() {
        synchronized (this) {
            releasePlayer();
        }
        super.onDetachedFromWindow();
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release(); // also drops the player's pending events
            mPlayer = null;
        }
        mIsPrepared = false;
    }

    /** Passes one MediaPlayer's events on, ignoring those of a player already replaced. */
    private class Relay implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {
        private final MediaPlayer mMp;

        Relay(MediaPlayer mp) {
            mMp = mp;
        }

        private boolean current() {
            synchronized (BVideoView.this) {
                return mPlayer == mMp;
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            synchronized (BVideoView.this) {
                if (mPlayer != mMp) {
                    return;
                }
                mIsPrepared = true;
                if (mPendingSeekSec > 0) {
                    mp.seekTo(mPendingSeekSec * 1000);
                }
                mPendingSeekSec = 0;
                if (!mPauseWanted) {
                    mp.start();
                }
            }
            OnPreparedListener l = mPrepared;
            if (l != null) {
                l.onPrepared();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            OnCompletionWithParamListener l = mCompletion;
            if (current() && l != null) {
                l.OnCompletionWithParam(PLAYED_TO_END);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            synchronized (BVideoView.this) {
                if (mPlayer != mMp) {
                    return true;
                }
                mIsPrepared = false;
            }
            OnErrorListener l = mError;
            if (l != null) {
                l.onError(what, extra);
            }
            return true; // handled: MediaPlayer then sends no completion after an error
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            OnInfoListener l = mInfo;
            return current() && l != null && l.onInfo(what, extra);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            OnPlayingBufferCacheListener l = mBufferCache;
            if (current() && l != null) {
                l.onPlayingBufferCache(percent);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            OnSeekCompleteListener l = mSeekComplete;
            if (current() && l != null) {
                l.onSeekComplete();
            }
        }
    }
}
