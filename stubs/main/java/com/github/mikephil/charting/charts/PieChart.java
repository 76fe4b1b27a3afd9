/*
 * Stand-in for MPAndroidChart's PieChart, which no reachable registry serves: a view that draws
 * one slice for each entry of its data, sized by the entry's value, in the data set's colours.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * A pie chart.
 */
public class PieChart extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private PieData mData;
    private float mPhase = 1f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the data to draw.
     *
     * @param data the data
     */
    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    /**
     * @return the data drawn
     */
    public PieData getData() {
        return mData;
    }

    /**
     * Sets whether the values are shown as percentages; this stand-in draws no values.
     *
     * @param enabled true for percentages
     */
    public void setUsePercentValues(boolean enabled) {
    }

    /**
     * Sets whether a hole is left in the middle; this stand-in draws full slices.
     *
     * @param enabled true for a hole
     */
    public void setDrawHoleEnabled(boolean enabled) {
    }

    /**
     * Sets whether the chart takes touch gestures; this stand-in has none.
     *
     * @param enabled true to take touches
     */
    public void setTouchEnabled(boolean enabled) {
    }

    /**
     * Sets whether the entries' labels are drawn; this stand-in draws no labels.
     *
     * @param enabled true to draw them
     */
    public void setDrawEntryLabels(boolean enabled) {
    }

    /**
     * @return the chart's legend
     */
    public Legend getLegend() {
        return mLegend;
    }

    /**
     * @return the chart's description
     */
    public Description getDescription() {
        return mDescription;
    }

    /**
     * Grows the slices from nothing.
     *
     * @param durationMillisX the duration along x, in milliseconds
     * @param durationMillisY the duration along y, in milliseconds
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        PieDataSet dataSet = mData.getDataSet();
        float total = 0f;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            total += dataSet.getEntryForIndex(i).getValue();
        }
        if (total <= 0f) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mBounds.set(getWidth() / 2f - radius, getHeight() / 2f - radius,
                getWidth() / 2f + radius, getHeight() / 2f + radius);
        float startAngle = 270f;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            float sweep = 360f * dataSet.getEntryForIndex(i).getValue() / total * mPhase;
            mPaint.setColor(dataSet.getColor(i));
            canvas.drawArc(mBounds, startAngle, sweep, true, mPaint);
            startAngle += sweep;
        }
    }
}
