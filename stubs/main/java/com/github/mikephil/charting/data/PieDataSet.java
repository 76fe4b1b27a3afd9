/*
 * Stand-in for MPAndroidChart's PieDataSet, which no reachable registry serves: the entries of a
 * pie chart and the colours they are drawn in.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a pie chart, with their colours.
 */
public class PieDataSet {
    private final List<PieEntry> mEntries;
    private int[] mColors = {Color.GRAY};

    /**
     * Instantiates a new data set.
     *
     * @param entries the slices
     * @param label   the data set's label
     */
    public PieDataSet(List<PieEntry> entries, String label) {
        mEntries = new ArrayList<>(entries);
    }

    /**
     * Sets the colours, used in turn for the slices.
     *
     * @param colors the colours as ARGB
     */
    public void setColors(int... colors) {
        mColors = colors.clone();
    }

    /**
     * @param index the slice's index
     * @return the colour of that slice
     */
    public int getColor(int index) {
        return mColors[index % mColors.length];
    }

    /**
     * @return the number of slices
     */
    public int getEntryCount() {
        return mEntries.size();
    }

    /**
     * @param index the slice's index
     * @return that slice
     */
    public PieEntry getEntryForIndex(int index) {
        return mEntries.get(index);
    }
}
