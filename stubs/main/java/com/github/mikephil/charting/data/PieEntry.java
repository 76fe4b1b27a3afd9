/*
 * Stand-in for MPAndroidChart's PieEntry, which no reachable registry serves: one slice's value
 * and label.
 */
package com.github.mikephil.charting.data;

/**
 * One slice of a pie chart.
 */
public class PieEntry {
    private final float mValue;

    /**
     * Instantiates a new entry.
     *
     * @param value the slice's value
     * @param label the slice's label
     */
    public PieEntry(float value, String label) {
        mValue = value;
    }

    /**
     * @return the slice's value
     */
    public float getValue() {
        return mValue;
    }
}
