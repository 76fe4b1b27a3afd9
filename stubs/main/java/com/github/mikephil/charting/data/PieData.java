/*
 * Stand-in for MPAndroidChart's PieData, which no reachable registry serves: a pie chart's data
 * set and how its values are shown.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * The data of a pie chart.
 */
public class PieData {
    private final PieDataSet mDataSet;
    private boolean mDrawValues = true;
    private ValueFormatter mValueFormatter;
    private float mValueTextSize;

    /**
     * Instantiates new data.
     *
     * @param dataSet the data set
     */
    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    /**
     * @return the data set
     */
    public PieDataSet getDataSet() {
        return mDataSet;
    }

    /**
     * Sets whether the values are drawn on the slices.
     *
     * @param enabled true to draw them
     */
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    /**
     * Sets how the values are written.
     *
     * @param formatter the formatter
     */
    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /**
     * Sets the size of the values' text.
     *
     * @param size the size
     */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }
}
