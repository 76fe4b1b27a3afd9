/*
 * Draws a ring progress indicator: a full grey circle with a green arc on top, running clockwise
 * from 12 o'clock, whose sweep grows with the progress percentage. Every constructor converts the
 * 6 dp stroke widths to pixels and builds both paints. setProgressValue stores the value and
 * invalidates the view, which triggers a redraw through onDraw.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import jp.co.selletor.android.MemoryCardPreview.utils.CommonUtils;

public class CircularProgressBar extends View {
    /**
     * Paint object used to draw 2D graphics
     */
    private Paint mBackgroundCirclePaint;
    private Paint mProgressPaint;

    /**
     * Progress stroke width
     */
    private int mProgressStrokeWidth;
    /**
     * Both colours are ARGB values with full alpha.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = 0xFF5E5E5E;
    private static final int DEFAULT_PROGRESS_COLOR = 0xFF86B81D;
    private static final float DEFAULT_PROGRESS_STROKE_WIDTH = 6.0f;
    private int mBackgroundStrokeWidth;
    private static final float DEFAULT_BACKGROUND_STROKE_WIDTH = 6.0f;
    /**
     * Treated as a percentage. A sweep of 360 degrees or more draws the whole circle, and negative
     * values sweep counterclockwise.
     */
    private int mProgressValue = 0;

    public CircularProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Initialization
     */
    private void init(Context context) {
        mBackgroundStrokeWidth = CommonUtils.convertDpToPixel(DEFAULT_BACKGROUND_STROKE_WIDTH, context);
        mProgressStrokeWidth = CommonUtils.convertDpToPixel(DEFAULT_PROGRESS_STROKE_WIDTH, context);

        mBackgroundCirclePaint = new Paint();
        mBackgroundCirclePaint.setAntiAlias(true);//Set anti-aliased
        mBackgroundCirclePaint.setColor(DEFAULT_BACKGROUND_COLOR);
        mBackgroundCirclePaint.setStrokeWidth(mBackgroundStrokeWidth);
        mBackgroundCirclePaint.setStyle(Paint.Style.STROKE);

        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);//Set anti-aliased
        mProgressPaint.setColor(DEFAULT_PROGRESS_COLOR);
        mProgressPaint.setStrokeWidth(mProgressStrokeWidth);
        mProgressPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Implement onDraw method to draw background circle and progress circle
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by a full stroke width on each side, so the stroke, which is centred
        // on the oval's edge, stays inside the view. For example, a 100 px view with an 18 px
        // stroke gives an oval from 18 to 82.
        RectF oval = new RectF(mProgressStrokeWidth,
                mProgressStrokeWidth,
                getWidth() - mProgressStrokeWidth,
                getHeight() - mProgressStrokeWidth);

        // The float cast avoids integer division: 25 gives 0.25 × 360 = 90 degrees.
        float angle = (float) mProgressValue / 100 * 360f;

        // A start of −90 degrees is 12 o'clock; the full background ring is drawn first so the
        // progress arc paints over it.
        canvas.drawArc(oval, -90, 360, false, mBackgroundCirclePaint);
        canvas.drawArc(oval, -90, angle, false, mProgressPaint);
    }

    /**
     * Set progress
     */
    public void setProgressValue(int progress) {
        this.mProgressValue = progress;
        invalidate();// invoke onDraw method
    }
}
