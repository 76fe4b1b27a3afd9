/*
 * Draws an SD-card icon whose inside fills from the bottom up to a given fraction of its height.
 * The fill shapes are painted first in the centre colour, and the view's bitmap is drawn over
 * them. When the level rises into the top-right zone (2/9 of the width, 1/6 of the height), a
 * triangle and a narrower rectangle are drawn there instead of one full-width block. The fraction
 * is set directly or animated on a background thread that updates it and posts invalidations. That
 * thread is kept in mThread, so only one animation runs at a time, and detaching the view stops
 * it.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.utils.ResourcesUtils;

public class SdCardView extends ImageView {

    private Bitmap mBitmap;
    /**
     * Fraction of the height to fill, from 0 to 1; written by the animation thread and read in
     * onDraw.
     */
    private float mFillPercent = 0;
    /**
     * Non-null while an animation thread owns the fill; cleared on the main thread when the
     * animation ends or the view is detached.
     */
    private Thread mThread = null;
    private RectF mFgRect;
    private RectF mFgRectLeft;
    private Rect mBitmapRect;
    private Rect mViewRect;
    private Paint mBmPaint;
    private Paint mFgPaint;
    private Path mPath;
    private static final float ICON_CONNER_RADIUS = 5f;
    private static final float ICON_TRIANGLE_WIDTH_RATIO = 2f/9f;
    private static final float ICON_TRIANGLE_HEIGHT_RATIO = 1f/6f;
    private static final float ICON_TRIANGLE_DELTA = 3f;
    /**
     * Smallest fraction drawn for a non-zero fill, so 0.01 is shown as 0.03 while exactly 0 stays
     * empty.
     */
    public static final float MIN_USED_PERCENT = 0.03f;

    public SdCardView(Context context) {
        super(context);
        init(context);
    }

    public SdCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SdCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mBmPaint = new Paint();
        mFgPaint = new Paint();
        mFgPaint.setColor(ResourcesUtils.getColor(context, R.color.bg_sdcard_center));
        // getWidth and getHeight are still 0 before layout, so these rectangles start empty;
        // onDraw sets their real bounds on each draw.
        mBitmapRect = new Rect(0, 0, 0, 0);
        mViewRect = new Rect(0, 0, getWidth(), getHeight());
        mFgRect = new RectF(0, getHeight()-getHeight()*mFillPercent, getWidth(), getHeight());
        mFgRectLeft = new RectF(0, 0,
                getWidth()-getWidth()*ICON_TRIANGLE_WIDTH_RATIO,
                getHeight()*ICON_TRIANGLE_HEIGHT_RATIO + ICON_CONNER_RADIUS);
        mPath = new Path();
        mPath.setFillType(Path.FillType.EVEN_ODD);
    }

    public void setFillPercent(float percent) {
        mFillPercent = percent;
        // postInvalidate may be called from any thread, so this setter also works off the main
        // thread.
        this.postInvalidate();
    }

    /**
     * Set fill percentage with animation
     *
     * @return true if success
     */
    public boolean setFillPercentWithAnimation(final float percent, final long duration,
                                               final AnimationListener listener) {
        // Refuses to start while an earlier animation is still registered, and returns false
        // without changing the fill.
        if (mThread != null) {
            return false;
        }
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                final long start = System.currentTimeMillis();
                //below loop will run while animation is ON
                while (true) {
                    final long now = System.currentTimeMillis();
                    // Once the duration has elapsed, the exact target is set so the last frame
                    // never falls short; a duration of 0 lands here on the first pass.
                    if (now >= start + duration) {
                        mFillPercent = percent;
                        postInvalidate();
                        break;
                    }
                    // Linear progress from 0 to the target: a target of 0.5 over 1000 ms gives 0.2
                    // at 400 ms. The 20 ms sleep paces updates at about 50 per second.
                    mFillPercent = percent * (now - start) / duration;
                    postInvalidate();
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Catching InterruptedException clears the interrupt flag; setting it
                        // again lets the check below report the animation as cancelled.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }

                // The end callback and the reset of mThread both run on the main thread.
                final Handler handler = new Handler(Looper.getMainLooper());
                final boolean isInterrupted = Thread.currentThread().isInterrupted();
                final Thread animationThread = Thread.currentThread();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The field is cleared only if it still points at this thread, because
                        // onDetachedFromWindow may already have cleared it and a newer animation
                        // may own it.
                        if (mThread == animationThread) {
                            mThread = null;
                        }
                        if (listener != null)
                            listener.onAnimationEnd(SdCardView.this, isInterrupted);
                    }
                });
            }
        });
        mThread.start();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //draw images
        Drawable d = getDrawable();
        if (d != null) {
            // Requires a BitmapDrawable; any other drawable type fails this cast.
            mBitmap = ((BitmapDrawable) d).getBitmap();
            float fp = mFillPercent;
            if (fp > 0 && fp < MIN_USED_PERCENT) {
                fp = MIN_USED_PERCENT;
            }
            if (mBitmap != null) {
                mBitmapRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                // The whole bitmap is scaled into the full view bounds.
                mViewRect.set(0, 0, getWidth(), getHeight());

                // Top edge of the fill in view pixels. With a height of 180 and a fill of 0.9 this
                // is 18, which is above the corner line at 180/6 = 30, so the branch below is
                // taken.
                float usedRatioPosY = getHeight()-(getHeight()*fp);
                if (usedRatioPosY < getHeight()*ICON_TRIANGLE_HEIGHT_RATIO) {
                    mPath.reset();
                    // The triangle joins a point at the fill level just left of the corner zone to
                    // the right edge at the corner line, covering the diagonal part of that zone;
                    // the 3 px delta pushes its edges into the adjoining rectangles.
                    mPath.moveTo(getWidth()-getWidth()*ICON_TRIANGLE_WIDTH_RATIO-ICON_TRIANGLE_DELTA, usedRatioPosY);
                    mPath.lineTo(getWidth(), getHeight()*ICON_TRIANGLE_HEIGHT_RATIO + ICON_TRIANGLE_DELTA);
                    mPath.lineTo(getWidth()-getWidth()*ICON_TRIANGLE_WIDTH_RATIO,
                            getHeight()*ICON_TRIANGLE_HEIGHT_RATIO + ICON_TRIANGLE_DELTA);
                    canvas.drawPath(mPath, mFgPaint);

                    // Below the corner line the fill spans the full width. Above it, only the part
                    // left of the corner zone is filled, from the fill level down to 5 px past the
                    // line, so the rounded ends overlap the full-width rectangle.
                    mFgRect.set(0, getHeight()*ICON_TRIANGLE_HEIGHT_RATIO, getWidth(), getHeight());
                    mFgRectLeft.set(0, usedRatioPosY,
                            getWidth()-getWidth()*ICON_TRIANGLE_WIDTH_RATIO,
                            getHeight()*ICON_TRIANGLE_HEIGHT_RATIO + ICON_CONNER_RADIUS);
                    canvas.drawRoundRect(mFgRectLeft, ICON_CONNER_RADIUS, ICON_CONNER_RADIUS, mFgPaint);
                }
                else {
                    // The fill level is at or below the corner line, so a single full-width
                    // rectangle is enough.
                    mFgRect.set(0, getHeight()-getHeight()*fp, getWidth(), getHeight());
                }
                canvas.drawRoundRect(mFgRect, ICON_CONNER_RADIUS, ICON_CONNER_RADIUS, mFgPaint);
                // Drawn after the fill so the icon bitmap covers it.
                canvas.drawBitmap(mBitmap, mBitmapRect, mViewRect, mBmPaint);
            }
        }
    }

    /**
     * Called on the main thread when an animation ends; isCancel is true if the thread was
     * interrupted.
     */
    interface AnimationListener {
        void onAnimationEnd(SdCardView view, boolean isCancel);
    }

    @Override
    protected void onDetachedFromWindow() {
        if(mThread != null) {
            // Interrupting wakes the sleeping thread, which then leaves its loop and reports a
            // cancelled animation.
            mThread.interrupt();
            mThread = null;
        }
        super.onDetachedFromWindow();
    }
}
