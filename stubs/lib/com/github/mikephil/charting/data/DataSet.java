// Small stand-in for the chart library, written from this app's callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * A labelled list of entries with its colour.
 */
public abstract class DataSet<T extends Entry> implements IDataSet {

    private List<T> values;
    private final String label;
    /**
     * Starts blue here; MPAndroidChart's data sets start light blue, rgb(140, 234, 255).
     */
    private int color = Color.BLUE;

    public DataSet(List<T> values, String label) {
        this.values = values;
        this.label = label;
    }

    @Override
    public List<T> getValues() {
        return values;
    }

    public void setValues(List<T> values) {
        this.values = values;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return label;
    }
}
