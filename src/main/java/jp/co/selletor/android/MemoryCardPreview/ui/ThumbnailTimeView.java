/*
 * Draws a filled upward arrow with two thin bars under its tail, rotated so that it lies along the
 * view's diagonal. onMeasure stores the size and the diagonal angle atan(height/width) and marks
 * the path for rebuilding. onDraw rebuilds the path at most once after each measure, then draws
 * everything rotated about the center.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.utils.ResourcesUtils;

public class ThumbnailTimeView extends View {

    private Paint mArrowPaint;
    private Path mPath;
    /**
     * Angle in radians; it is -1 until the first measure.
     */
    private float mArrowAngle;
    private boolean mNeedReCalculateSize = true;
    private int mWidth = -1;
    private int mHeight = -1;

    /**
     * Every part is scaled from the view width: shaft width w/14, head width w/7 and head height
     * w/20. A width of 140 gives 10, 20 and 7.
     */
    private static final float ARROW_WIDTH_SCALE = 1f / 14;
    private static final float ARROW_HEAD_TAIL_WIDTH_SCALE= 1f /  7;
    private static final float ARROW_HEAD_TAIL_HEIGHT_SCALE = 1f /  20;

    public ThumbnailTimeView(Context context) {
        super(context);
        init(context, null);
    }

    public ThumbnailTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mArrowAngle = -1;
        mPath = new Path();

        mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArrowPaint.setStyle(Paint.Style.FILL);
        mArrowPaint.setColor(ResourcesUtils.getColor(context, R.color.action_bar_background));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mNeedReCalculateSize = true;
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Example: width 200 and height 100 give atan(0.5) ≈ 0.4636 rad, or 26.57°. A width of 0
        // makes the float division Infinity, or NaN when the height is also 0.
        mArrowAngle = (float)Math.atan((float)mHeight / mWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float halfWidth = mWidth >> 1;
        float arrowHalfWidth = mWidth * ARROW_WIDTH_SCALE / 2;
        if(mNeedReCalculateSize){
            mNeedReCalculateSize = false;
            float arrowHeadTailHalfWidth = mWidth * ARROW_HEAD_TAIL_WIDTH_SCALE / 2;
            mPath.reset();
            // The shaft runs from w/20 above the bottom up to w/20 from the top, widens to the
            // head, and meets the tip at (halfWidth, 0).
            mPath.moveTo(halfWidth - arrowHalfWidth, mHeight - mWidth * ARROW_HEAD_TAIL_HEIGHT_SCALE);
            mPath.lineTo(halfWidth - arrowHalfWidth, mWidth * ARROW_HEAD_TAIL_HEIGHT_SCALE);
            mPath.lineTo(halfWidth - arrowHeadTailHalfWidth, mWidth * ARROW_HEAD_TAIL_HEIGHT_SCALE);
            mPath.lineTo(halfWidth, 0);
            mPath.lineTo(halfWidth + arrowHeadTailHalfWidth, mWidth * ARROW_HEAD_TAIL_HEIGHT_SCALE);
            mPath.lineTo(halfWidth + arrowHalfWidth, mWidth * ARROW_HEAD_TAIL_HEIGHT_SCALE);
            mPath.lineTo(halfWidth + arrowHalfWidth, mHeight - mWidth * ARROW_HEAD_TAIL_HEIGHT_SCALE);
            mPath.close();
        }
        canvas.save();
        // A positive rotation turns clockwise, so the upright arrow ends up at the diagonal angle
        // above horizontal and points toward the top-right corner; the 200x100 example rotates it
        // by about 63.43°.
        canvas.rotate(90f - (float) Math.toDegrees(mArrowAngle), mWidth >> 1, mHeight >> 1);
        float left = halfWidth - arrowHalfWidth;
        float right = halfWidth + arrowHalfWidth;
        // The bars sit below the path's bottom edge at h - 0.05w and are separated by gaps of
        // 0.0125w. With w = 200 they span h-7.5 to h-5 and h-2.5 to h.
        canvas.drawRect(left, mHeight - mWidth * 0.0375f, right, mHeight - mWidth * 0.025f, mArrowPaint);
        canvas.drawRect(left, mHeight - mWidth * 0.0125f, right, mHeight, mArrowPaint);
        canvas.drawPath(mPath, mArrowPaint);
        // Undoes the rotation so that other drawing on this canvas is not affected.
        canvas.restore();
    }

}
