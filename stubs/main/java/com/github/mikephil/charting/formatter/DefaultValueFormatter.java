/*
 * Stand-in for MPAndroidChart's DefaultValueFormatter, which no reachable registry serves: writes
 * a value with a fixed number of decimals.
 */
package com.github.mikephil.charting.formatter;

import java.util.Locale;

/**
 * Writes a value with a fixed number of decimals.
 */
public class DefaultValueFormatter extends ValueFormatter {
    private final int mDigits;

    /**
     * Instantiates a new formatter.
     *
     * @param digits the number of decimals
     */
    public DefaultValueFormatter(int digits) {
        mDigits = digits;
    }

    @Override
    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%." + mDigits + "f", value);
    }
}
