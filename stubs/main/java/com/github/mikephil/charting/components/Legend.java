/*
 * Stand-in for MPAndroidChart's Legend, which no reachable registry serves: the chart's legend,
 * which the app only switches off.
 */
package com.github.mikephil.charting.components;

/**
 * A chart's legend.
 */
public class Legend {

    /**
     * Sets whether the legend is drawn; this stand-in draws none.
     *
     * @param enabled true to draw it
     */
    public void setEnabled(boolean enabled) {
    }
}
