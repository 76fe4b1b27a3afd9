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
     * Sets whether the values are drawn on the slices; this stand-in draws no values.
     *
     * @param enabled true to draw them
     */
    public void setDrawValues(boolean enabled) {
    }

    /**
     * Sets how the values are written; this stand-in draws no values.
     *
     * @param formatter the formatter
     */
    public void setValueFormatter(ValueFormatter formatter) {
    }

    /**
     * Sets the size of the values' text; this stand-in draws no values.
     *
     * @param size the size
     */
    public void setValueTextSize(float size) {
    }
}
