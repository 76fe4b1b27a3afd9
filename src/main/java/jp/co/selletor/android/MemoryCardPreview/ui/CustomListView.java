/*
 * A ListView that decides, gesture by gesture, whether it or its swipe listener owns the touch
 * stream. onInterceptTouchEvent passes DOWN and UP to the CustomListViewTouchListener and measures
 * movement against the paging touch slop. It intercepts once a vertical drag is seen, and after a
 * horizontal drag it hands each event straight to the listener. setSwipeTouchListener must run
 * before touches arrive, because the enabled path uses the listener without a null check.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import androidx.core.view.ViewConfigurationCompat;

public class CustomListView extends ListView {
    private CustomListViewTouchListener mTouchListener;
    private float mLastTouchX, mLastTouchY;
    private int mTouchSlop;
    /**
     * Once SCROLLING_X is set, only reset() returns this to NORMAL, because the early forward to
     * the listener skips the DOWN and CANCEL cases.
     */
    private TouchState mTouchState = TouchState.NORMAL;

    enum TouchState {
        NORMAL,
        SCROLLING_X,
        SCROLLING_Y
    }

    public CustomListView(Context context) {
        super(context);
        init();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Uses the same paging slop that CustomListViewTouchListener computes, so both classes agree
     * on when movement counts as a drag.
     */
    private void init() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mTouchSlop = vc.getScaledPagingTouchSlop();
        }
        else {
            mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int maskedAction = ev.getActionMasked();
        float x = ev.getX(), y = ev.getY();

        if (isEnabled()) {
            if (mTouchState == TouchState.SCROLLING_X) {
                return this.mTouchListener.onTouch(this, ev);
            }
            switch (maskedAction) {
                case MotionEvent.ACTION_DOWN: {
                    this.mTouchListener.onTouch(this, ev);
                    mTouchState = TouchState.NORMAL;
                    mLastTouchX = x;
                    mLastTouchY = y;
                    // Returning false leaves the DOWN with the rows so presses and clicks still
                    // work; the listener has already recorded it.
                    return false;
                }
                case MotionEvent.ACTION_CANCEL: {
                    mTouchState = TouchState.NORMAL;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    this.mTouchListener.onTouch(this, ev);
                    // The UP is taken from the rows only when a vertical scroll was detected
                    // during the gesture.
                    return (mTouchState == TouchState.SCROLLING_Y);
                }
                case MotionEvent.ACTION_MOVE: {
                    checkInMoving(x, y);
                    return (mTouchState == TouchState.SCROLLING_Y);
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The vertical test runs second, so if both axes pass the slop in one event the state ends as
     * SCROLLING_Y. Differences are truncated to int first: with a slop of 16, a 20 px horizontal
     * and 5 px vertical move sets SCROLLING_X and moves the anchor to this point.
     */
    private void checkInMoving(float x, float y) {
        final int xDiff = (int) Math.abs(x - mLastTouchX);
        final int yDiff = (int) Math.abs(y - mLastTouchY);
        boolean isScrollingX = (xDiff > mTouchSlop);
        boolean isScrollingY = (yDiff > mTouchSlop);

        if (isScrollingX) {
            mTouchState = TouchState.SCROLLING_X;
            mLastTouchX = x;
            mLastTouchY = y;
        }
        if (isScrollingY) {
            mTouchState = TouchState.SCROLLING_Y;
            mLastTouchX = x;
            mLastTouchY = y;
        }
    }

    public int getDownItemPos() {
        return mTouchListener.getDownItemPosition();
    }

    public void setDownItemPos(int pos) {
        mTouchListener.setDownItemPosition(pos);
    }

    /**
     * The scroll listener it registers keeps the listener's scrolling flag current, which it uses
     * to ignore touches during a scroll.
     */
    public void setSwipeTouchListener(CustomListViewTouchListener listener) {
        mTouchListener = listener;
        setOnTouchListener(listener);
        setOnScrollListener(listener.getScrollListener());
    }

    public void reset() {
        mTouchState = TouchState.NORMAL;
        mTouchListener.reset();
    }
}
