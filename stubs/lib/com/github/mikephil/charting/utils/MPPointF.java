// Small stand-in for the chart library, written from this app's callers.
package com.github.mikephil.charting.utils;

/**
 * A point in pixels.
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Points are not pooled here, so handing one back does nothing.
     */
    public static void recycleInstance(MPPointF point) {
    }
}
