// Small stand-in for the chart library, written from this app's callers.
package com.github.mikephil.charting.components;

/**
 * A vertical axis, on the left or the right of the chart.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    /** Labels beside the chart area, outside it. */
    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float spaceTop = 10f;

    public YAxisLabelPosition getPosition() {
        return position;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    /** Room above the highest value, in percent of the range, when no maximum was set. */
    public float getSpaceTop() {
        return spaceTop;
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        super.calculate(dataMin, dataMax);
        if (!isMaximumCustom()) {
            // Only the top grows here; MPAndroidChart also lowers an unset minimum by a bottom
            // space.
            axisMaximum += Math.abs(axisMaximum - axisMinimum) * spaceTop / 100f;
        }
    }
}
