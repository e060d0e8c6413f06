// Small stand-in for the chart library, written from this app's callers.
package com.github.mikephil.charting.components;

/**
 * The horizontal axis.
 */
public class XAxis extends AxisBase {

    /** BOTTOM puts the labels under the chart area, BOTTOM_INSIDE just inside its bottom edge. */
    public enum XAxisPosition { BOTTOM, BOTTOM_INSIDE }

    /**
     * Starts at BOTTOM here; MPAndroidChart's x axis starts at TOP.
     */
    private XAxisPosition position = XAxisPosition.BOTTOM;
    private String labelUnit = "";

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /**
     * A unit written after each label, e.g. "km" makes "12km".
     */
    public void setLabelUnit(String labelUnit) {
        this.labelUnit = labelUnit == null ? "" : labelUnit;
    }

    @Override
    public String getFormattedLabel(float value) {
        return super.getFormattedLabel(value) + labelUnit;
    }
}
