// Small stand-in for the chart library, written from this app's callers.
package com.github.mikephil.charting.highlight;

/**
 * The entry values (x, y) of the point a touch picked.
 */
public class Highlight {

    /**
     * Holds only x and y; the library's Highlight also holds a data set index.
     */
    private final float x;
    private final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
