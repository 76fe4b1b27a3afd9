/*
 * Stand-in for MPAndroidChart's ValueFormatter, which no reachable registry serves: writes a
 * chart value as text.
 */
package com.github.mikephil.charting.formatter;

/**
 * Writes a chart value as text.
 */
public abstract class ValueFormatter {

    /**
     * @param value the value
     * @return the value as text
     */
    public abstract String getFormattedValue(float value);
}
