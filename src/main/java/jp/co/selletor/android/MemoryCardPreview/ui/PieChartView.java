/*
 * Draws a pie chart of CardSpaceModel entries as filled wedges inside a circular border. The list
 * comes from the constructor or from setValues. Each onDraw first recomputes the bounds from the
 * current size, then sweeps each entry's degree span in list order starting at the top, and
 * finally strokes the border circle over the wedges.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.List;

import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.model.CardSpaceModel;
import jp.co.selletor.android.MemoryCardPreview.utils.ResourcesUtils;

public class PieChartView extends ImageView {
    private RectF mRectF;
    /**
     * Anti-aliased fill paint reused for every wedge; only its colour changes per entry.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mRadius = 200;
    private Paint mBorderPaint;

    private List<CardSpaceModel> mSpaceEntities;


    public PieChartView(Context context) {
        super(context);
        init(context);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PieChartView(Context context, List<CardSpaceModel> spaceEntities) {
        super(context);
        init(context);
        mSpaceEntities = spaceEntities;
    }

    private void init(Context context) {
        // calculateCanvas replaces this with half the view width before every draw, so this
        // dimension never reaches the drawn circle.
        mRadius = (int) getResources().getDimension(R.dimen.detail_radius_length_pie_chart);
        mBorderPaint = new Paint();
        mBorderPaint.setColor(ResourcesUtils.getColor(context, R.color.piechart_border));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(getResources().getDimension(R.dimen.detail_radius_stroke_width_pie_chart));
    }

    private void calculateCanvas() {
        mRadius = getWidth() / 2;
        // The bounds start at the origin and end one stroke width short of the right and bottom
        // edges; the wedges and the border circle are both centred on this rectangle.
        mRectF = new RectF(0, 0, getWidth() - mBorderPaint.getStrokeWidth(), getHeight() - mBorderPaint.getStrokeWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calculateCanvas();

        //draw shapes
        if (mSpaceEntities != null) {
            // On an Android canvas 270 degrees is the top, and angles run clockwise from 3
            // o'clock. Each wedge starts where the previous one ended, so spans of 90 and 180
            // cover 270-360 and then 360-540: the top-right quarter, then the bottom half.
            float degreestart = 270;
            for (int i = 0; i < mSpaceEntities.size(); i++) {
                mPaint.setColor(mSpaceEntities.get(i).getColor());
                // useCenter true closes each arc through the centre, which gives a wedge rather
                // than an outline segment.
                canvas.drawArc(mRectF, degreestart, mSpaceEntities.get(i).getValueDegree(), true, mPaint);
                degreestart += mSpaceEntities.get(i).getValueDegree();
            }
        }
        // Drawn last so the border ring sits over the wedges, with its radius reduced by the
        // stroke width.
        canvas.drawCircle(mRectF.centerX(), mRectF.centerY(),
                mRadius - mBorderPaint.getStrokeWidth(), mBorderPaint);

    }

    public void setValues(List<CardSpaceModel> spaceEntities) {
        mSpaceEntities = spaceEntities;
        // invalidate repaints with the new list, and requestLayout also re-runs measurement.
        invalidate();
        requestLayout();
    }
}
