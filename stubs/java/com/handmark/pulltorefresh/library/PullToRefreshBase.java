// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase: a vertical LinearLayout
// holding a header built in code and a refreshable view. Pulling the view down from its top past
// the header height and releasing calls OnRefreshListener.onRefresh; the header then stays in its
// refreshing state until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tracks touches on a vertical layout and grows the header's height to half the finger's downward
 * travel. It moves a state through reset, pull, release, refreshing and a timed result, and only a
 * release past the header's full height calls the listener. The stub resizes the header's layout
 * height, where the library slides its header by scrolling, and it offers no pull from the bottom
 * end.
 */
public abstract class PullToRefreshBase<V extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Look of the header, as returned by getLoadingLayoutProxy(). */
    public interface ILoadingLayout {
        void setTextTypeface(Typeface tf);
        void setTextColor(int color);
        void setTextSize(int unit, float size);
        void setBKColor(int color);
        void setSubTextColor(int color);
        void setSubTextSize(int unit, float size);
    }

    private static final int RESET = 0, PULL = 1, RELEASE = 2, REFRESHING = 3, RESULT = 4;
    private static final float FRICTION = 2f;
    private static final long RESULT_SHOW_MS = 1000;

    private final Header mHeader;
    private final V mRefreshableView;
    private OnRefreshListener<V> mListener;
    private int mState = RESET;
    private boolean mDragging;
    private float mDownY;
    private final int mTouchSlop;
    private long mLastUpdate;
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            onRefreshComplete();
        }
    };

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new Header(context);
        addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract V createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its very top, so a downward drag may start a pull. */
    protected abstract boolean isReadyForPull();

    public final V getRefreshableView() {
        return mRefreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    public final void setOnRefreshListener(OnRefreshListener<V> listener) {
        mListener = listener;
    }

    /** Shows the header in its refreshing state without calling the listener. */
    public final void setRefreshing(boolean doScroll) {
        // The doScroll argument is ignored, and the header is always shown at full height at once;
        // the library uses it to choose whether the header is scrolled into view.
        removeCallbacks(mHide);
        mDragging = false;
        setState(REFRESHING);
        setHeaderHeight(mHeader.fullHeight());
    }

    public final void onRefreshComplete() {
        removeCallbacks(mHide);
        if (mState == REFRESHING) {
            mLastUpdate = System.currentTimeMillis();
        }
        mDragging = false;
        setState(RESET);
        setHeaderHeight(0);
    }

    /** Shows a result text and image in the header for a moment, then hides it. */
    public final void onRefreshComplete(int textRes, int imgRes) {
        removeCallbacks(mHide);
        mLastUpdate = System.currentTimeMillis();
        mDragging = false;
        setState(RESULT);
        mHeader.show(getContext().getString(textRes), getContext().getDrawable(imgRes));
        setHeaderHeight(mHeader.fullHeight());
        postDelayed(mHide, RESULT_SHOW_MS);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mState == REFRESHING || mState == RESULT) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && ev.getY() - mDownY > mTouchSlop && isReadyForPull()) {
                    mDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState == REFRESHING || mState == RESULT) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch, e.g. over the empty view.
                mDownY = ev.getY();
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (!mDragging && dy > mTouchSlop && isReadyForPull()) {
                    mDragging = true;
                }
                if (mDragging) {
                    int h = Math.max(0, (int) (dy / FRICTION));
                    setHeaderHeight(h);
                    setState(h == 0 ? RESET : h >= mHeader.fullHeight() ? RELEASE : PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = mDragging;
                mDragging = false;
                if (mState == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setState(REFRESHING);
                    setHeaderHeight(mHeader.fullHeight());
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else {
                    setState(RESET);
                    setHeaderHeight(0);
                }
                return wasDragging;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mHide);
        super.onDetachedFromWindow();
    }

    private void setState(int state) {
        if (state == mState) {
            return;
        }
        mState = state;
        switch (state) {
            case PULL:
                mHeader.show("下拉刷新", drawable(android.R.drawable.arrow_down_float));
                break;
            case RELEASE:
                mHeader.show("释放立即刷新", drawable(android.R.drawable.arrow_up_float));
                break;
            case REFRESHING:
                mHeader.show("正在刷新…", drawable(android.R.drawable.ic_popup_sync));
                break;
            default:
                break;
        }
    }

    private Drawable drawable(int id) {
        return getContext().getDrawable(id);
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            mHeader.setLayoutParams(lp);
        }
    }

    /** The header: an image beside a main text and a "last updated" sub text. */
    private class Header extends LinearLayout implements ILoadingLayout {
        private final ImageView mImage;
        private final TextView mText, mSubText;
        private final int mMinHeight;

        Header(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // Anchored at the bottom, so a partial pull uncovers the header from below.
            setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            float dp = context.getResources().getDisplayMetrics().density;
            mMinHeight = (int) (60 * dp);
            int pad = (int) (8 * dp);
            setPadding(pad, pad, pad, pad);
            mImage = new ImageView(context);
            addView(mImage, new LinearLayout.LayoutParams((int) (32 * dp), (int) (32 * dp)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            texts.setPadding(pad, 0, 0, 0);
            mText = new TextView(context);
            mSubText = new TextView(context);
            texts.addView(mText);
            texts.addView(mSubText);
            addView(texts);
        }

        void show(String text, Drawable image) {
            mText.setText(text);
            if (image instanceof Animatable) {
                ((Animatable) image).start();
            }
            mImage.setImageDrawable(image);
            if (mLastUpdate == 0) {
                mSubText.setVisibility(GONE);
            } else {
                SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                mSubText.setText("最后更新：" + f.format(new Date(mLastUpdate)));
                mSubText.setVisibility(VISIBLE);
            }
        }

        /** Height of the fully shown header: its content's own height, at least 60dp. */
        int fullHeight() {
            int w = PullToRefreshBase.this.getWidth();
            int wSpec = w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measure(wSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            return Math.max(mMinHeight, getMeasuredHeight());
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            mText.setTypeface(tf);
            mSubText.setTypeface(tf);
        }

        @Override
        public void setTextColor(int color) {
            mText.setTextColor(color);
        }

        @Override
        public void setTextSize(int unit, float size) {
            mText.setTextSize(unit, size);
        }

        @Override
        public void setBKColor(int color) {
            setBackgroundColor(color);
        }

        @Override
        public void setSubTextColor(int color) {
            mSubText.setTextColor(color);
        }

        @Override
        public void setSubTextSize(int unit, float size) {
            mSubText.setTextSize(unit, size);
        }
    }
}
