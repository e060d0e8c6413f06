// Small stand-in for the chart library, written from this app's callers.
package com.github.mikephil.charting.data;

/**
 * One bar: x is its centre, y its height from zero.
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
