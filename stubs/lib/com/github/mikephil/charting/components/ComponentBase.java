// Small stand-in for the chart library, written from this app's callers.
package com.github.mikephil.charting.components;

/**
 * A part of a chart that can be switched off: an axis, the description or the legend. This
 * stand-in draws no description and no legend.
 */
public class ComponentBase {

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
