// Small stand-in for the chart library, written from this app's callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Entries drawn as one line, with its style. Widths and radii are in dp.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    /**
     * STEPPED draws steps; both bezier modes draw a smooth curve whose bend grows with the cubic
     * intensity.
     */
    public enum Mode { STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    /**
     * Null until set, which draws straight lines; MPAndroidChart's enum also has a LINEAR mode,
     * which is its default.
     */
    private Mode mode;
    private float cubicIntensity = 0.2f;
    private boolean drawFilled;
    private boolean drawCircles = true;
    /**
     * Starts at 1 dp here; MPAndroidChart starts at 2.5.
     */
    private float lineWidth = 1f;
    /**
     * Starts at 4 dp here; MPAndroidChart starts at 8.
     */
    private float circleRadius = 4f;
    private int circleColor = Color.BLUE;
    private int highLightColor = Color.rgb(255, 187, 115);
    private Drawable fillDrawable;
    private int fillColor = Color.BLUE;
    private int fillAlpha = 85;
    private boolean drawHorizontalHighlightIndicator = true;
    private boolean drawVerticalHighlightIndicator = true;
    private IFillFormatter fillFormatter;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public float getCubicIntensity() {
        return cubicIntensity;
    }

    public void setCubicIntensity(float cubicIntensity) {
        // Stored as given; MPAndroidChart clamps it to 0.05 to 1.
        this.cubicIntensity = cubicIntensity;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setHighLightColor(int highLightColor) {
        this.highLightColor = highLightColor;
    }

    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    public void setFillDrawable(Drawable fillDrawable) {
        this.fillDrawable = fillDrawable;
    }

    public int getFillColor() {
        return fillColor;
    }

    /**
     * A fill colour replaces any fill drawable.
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        this.fillDrawable = null;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setFillAlpha(int fillAlpha) {
        this.fillAlpha = fillAlpha;
    }

    public boolean isHorizontalHighlightIndicatorEnabled() {
        return drawHorizontalHighlightIndicator;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        this.drawHorizontalHighlightIndicator = enabled;
    }

    public boolean isVerticalHighlightIndicatorEnabled() {
        return drawVerticalHighlightIndicator;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        this.drawVerticalHighlightIndicator = enabled;
    }

    public IFillFormatter getFillFormatter() {
        return fillFormatter;
    }

    public void setFillFormatter(IFillFormatter fillFormatter) {
        this.fillFormatter = fillFormatter;
    }
}
