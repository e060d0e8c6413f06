// Small stand-in for the chart library, written from this app's callers.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * An axis: its range, labels and lines. A range end that was not set follows the data.
 */
public class AxisBase extends ComponentBase {

    private int textColor = Color.BLACK;
    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private float granularity = 1f;
    private int labelCount = 6;
    private IAxisValueFormatter valueFormatter;
    private int axisLineColor = Color.GRAY;
    private boolean customMaximum;
    private boolean customMinimum;
    protected float axisMaximum;
    protected float axisMinimum;

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    /** The smallest step between two labels. */
    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setLabelCount(int count) {
        // Only raised to at least 2 here; MPAndroidChart also caps the count at 25.
        labelCount = Math.max(2, count);
    }

    /**
     * Labels are always spread evenly over the range here, so force changes nothing.
     */
    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
    }

    public IAxisValueFormatter getValueFormatter() {
        // Gives null until one is set, unlike MPAndroidChart, which then supplies a default
        // formatter.
        return valueFormatter;
    }

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int axisLineColor) {
        this.axisLineColor = axisLineColor;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    /**
     * Takes the range of the data for the ends that were not set.
     */
    public void calculate(float dataMin, float dataMax) {
        // Equal data ends leave a zero range here, whereas MPAndroidChart widens them by one each
        // way.
        if (!customMinimum) {
            axisMinimum = dataMin;
        }
        if (!customMaximum) {
            axisMaximum = dataMax;
        }
    }

    /** The label for an axis value: the formatter's text, or the number. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        return value == (int) value ? String.valueOf((int) value) : String.format("%.1f", value);
    }

    protected boolean isMaximumCustom() {
        return customMaximum;
    }
}
