// Small stand-in for the chart library, written from this app's callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Fill;

import java.util.List;

/**
 * Entries drawn as bars, filled with the fills in turn, or with the colour when there are none.
 */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private List<Fill> fills;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    /**
     * Entries here carry no icons, so there is nothing to switch.
     */
    public void setDrawIcons(boolean enabled) {
    }

    public List<Fill> getFills() {
        return fills;
    }

    public void setFills(List<Fill> fills) {
        this.fills = fills;
    }
}
