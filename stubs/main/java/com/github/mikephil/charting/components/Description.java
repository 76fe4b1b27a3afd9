/*
 * Stand-in for MPAndroidChart's Description, which no reachable registry serves: the chart's
 * description text, which the app only switches off.
 */
package com.github.mikephil.charting.components;

/**
 * A chart's description.
 */
public class Description {

    /**
     * Sets whether the description is drawn; this stand-in draws none.
     *
     * @param enabled true to draw it
     */
    public void setEnabled(boolean enabled) {
    }
}
