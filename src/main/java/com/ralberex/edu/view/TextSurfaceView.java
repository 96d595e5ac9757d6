/*
 * Draws one line of text on a translucent SurfaceView, either as a single static frame or
 * scrolling sideways on a background thread. surfaceChanged either calls draw once or starts a
 * thread whose run loop calls draw and then sleeps frameDelay ms. draw paints the frame and then
 * moves x by 2 px, wrapping it back to the start edge once the text has fully left the view. Each
 * full pass lowers mTimes unless it equals CommonDefine.ROLL_TIME_CYCLE. Reaching zero clears loop
 * and posts MSG_TIME_UP, so the listener runs on the handler's thread. The loop flag is written
 * from the UI callbacks and read by the drawing thread; content must be set before the surface
 * changes, since draw measures and draws it.
 */
package com.ralberex.edu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralberex.edu.utils.AnyvLog;
import com.ralberex.engine.CommonDefine;

public class TextSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private static final String TAG = "TextSurfaceView";
	
	/**
	 * Chooses between one static draw and a scrolling thread in surfaceChanged; draw also moves x
	 * only when it is true.
	 */
	private boolean isMove = false;
	private int orientation = MOVE_RIGHT;
	public static final int MOVE_LEFT = 0;
	public static final int MOVE_RIGHT = 1;
	
	/**
	 * Complete passes left before scrolling stops; the value CommonDefine.ROLL_TIME_CYCLE is never
	 * decremented, so the text scrolls endlessly.
	 */
	public int mTimes;
	/**
	 * Milliseconds slept after each frame; at 2 px per frame, the default 15 ms gives at most
	 * about 133 px per second, since drawing time adds to it.
	 */
	private long frameDelay = 15;
	
	private String bgColor = "#E7E7E7";
	private int bgalpha = 60; // 透明度
	private int fontColor = 0xffffff;
	private int fontAlpha = 255; // 透明度
	private float fontSize = 20f; // 设置字体大小
	private boolean loop = true;
	private String content;
	private float x = 0;
	private SurfaceHolder mSurfaceHolder;

	private boolean mFirstDraw = true;
	private Thread mDrawThread;

	private TimeUpListener mTimeUpListener = null;
    private static final int MSG_TIME_UP = 1;
    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so timeup runs
     * there rather than on the drawing thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TIME_UP:
                if (mTimeUpListener != null)
                    mTimeUpListener.timeup();
                
                break;
            }
        }
        
    };
    
    /**
     * Makes the next draw put x back at the start edge for the current orientation.
     */
    public void resetFirstDraw() {
    	mFirstDraw = true;
    }
    
	public TextSurfaceView(Context context) {
		super(context);

		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		// A translucent format, together with the CLEAR fill in draw, lets the view background of
		// bgColor at alpha 60 of 255 show through.
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		setBackgroundColor(Color.parseColor(bgColor));
		getBackground().setAlpha(bgalpha);
	}
	
	public TextSurfaceView(Context context, boolean isMove) {
		this(context);
		this.isMove = isMove;
		// A scrolling view starts with loop true; a static one with loop false.
		setLoop(isMove());
	}

	/**
	 * A size change starts a drawing thread only when none is running, so one thread alone moves
	 * x and counts mTimes.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (isMove) {
			loop = true;
			if (mDrawThread == null || !mDrawThread.isAlive()) {
				mDrawThread = new Thread(this);
				mDrawThread.start(); // 开启线程
			}
		} else {
			draw();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Makes run leave its loop after the current frame, and drops any time-up message that has
		// not yet been delivered.
		loop = false;
		if (mHandler != null)
	        mHandler.removeMessages(MSG_TIME_UP);
	}

	private void draw() {
		Canvas canvas = mSurfaceHolder.lockCanvas();
		// lockCanvas returns null while the surface is not ready; the frame is then skipped and x
		// stays where it was.
		if (mSurfaceHolder == null || canvas == null) {
			return;
		}
		Paint paint = new Paint();// 创建画笔
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // 清屏
		paint.setAntiAlias(true); // 设置画笔锯齿
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextSize(fontSize); // 设置字体大小
		paint.setColor(fontColor); // 设置文字颜色
		// setAlpha replaces the alpha byte of fontColor, so the default 0xffffff, which has zero
		// alpha, still draws white at fontAlpha.
		paint.setAlpha(fontAlpha);// 透明度
		float contentWidth = paint.measureText(content);

		// The first frame starts off-screen: at the right edge when moving left, or contentWidth
		// px left of zero when moving right.
		if (mFirstDraw) {
			if (orientation == MOVE_LEFT) {
				x = getWidth();
			} else {
				x = -contentWidth;
			}
			mFirstDraw = false;
		}
		
		// 在垂直居中位置画出文字
		canvas.drawText(content, x, this.getHeight() / 2 + 5, paint);
		mSurfaceHolder.unlockCanvasAndPost(canvas); // 解锁画布，显示
		
		// Movement is applied after the frame is posted, so the new x shows on the next frame.
		if (isMove) {
		
			int w = getWidth();
			
			if (orientation == MOVE_LEFT) { // 从右向左移动
				// Example: width 480 and text 100 px wide; x runs 480, 478, and so on down to
				// -102, then jumps back to 480 and one pass is counted.
				if (x < -contentWidth) { // 一个文字从右向左移动结束
					x = w;
					// 800000 表示不计次数
					if (mTimes != CommonDefine.ROLL_TIME_CYCLE) {
						mTimes--;
						if (mTimes == 0) {
							loop = false;
							mHandler.sendEmptyMessage(MSG_TIME_UP);
						}
					}
				} else {
					x = x - 2;
				}
			} else if (orientation == MOVE_RIGHT) { // 从左向右移动
				// Moving right, x climbs from -contentWidth until it reaches the width, then wraps
				// back to -contentWidth.
				if (x >= w) { // 一个文字从左向右移动结束
					x = -contentWidth;
					if (mTimes != CommonDefine.ROLL_TIME_CYCLE) {
						mTimes--;
						if (mTimes == 0) {
							loop = false;
							mHandler.sendEmptyMessage(MSG_TIME_UP);
						}
					}
				} else {
					x = x + 2;
				}
			}		
		}
	}

	/**
	 * 使用线程来不断刷新界面移动文字
	 */
	public void run() {
		while (loop) {
			// Drawing is locked on the holder object, so other code that locks the same holder
			// cannot interleave with a frame.
			synchronized (mSurfaceHolder) {
				draw();
			}

			// Checked after draw, so the frame that ends the last pass exits at once instead of
			// sleeping first.
			if (!loop) { 
				break; 
			}

			try {
				// A change to frameDelay takes effect at the next frame; an interrupt only logs and the
				// loop goes on.
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
				AnyvLog.e(TAG, e.getMessage()+"\n"+e);
			}
		}
	}


    public interface TimeUpListener {
        void timeup();
    }

    public void setTimeUpListener(TimeUpListener timeUpListener) {
        mTimeUpListener = timeUpListener;
    }	
    
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setTimes(int times) {
        this.mTimes = times;
    }

    public void setFrameDelay(long frameDelay) {
        this.frameDelay = frameDelay;
    }


	public boolean isMove() {
		return isMove;
	}

	public void setMove(boolean isMove) {
		this.isMove = isMove;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}
	

	public void setContent(String content) {
		this.content = content;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public void setBgalpha(int bgalpha) {
		this.bgalpha = bgalpha;
	}

	public void setFontColor(String fontColor) {
		// Color.parseColor throws IllegalArgumentException on a string it cannot read.
		this.fontColor = Color.parseColor(fontColor);
	}
	
	public void setFontColor(int color) {
		this.fontColor = color;
	}

	public void setFontAlpha(int fontAlpha) {
		this.fontAlpha = fontAlpha;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

}
