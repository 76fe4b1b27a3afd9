/*
 * Stand-in for MPAndroidChart's PercentFormatter, which no reachable registry serves: writes a
 * value as a percentage.
 */
package com.github.mikephil.charting.formatter;

import java.util.Locale;

/**
 * Writes a value as a percentage with one decimal.
 */
public class PercentFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
