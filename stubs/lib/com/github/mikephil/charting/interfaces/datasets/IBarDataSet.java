// Small stand-in for the chart library, written from this app's callers.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * Declares nothing here, unlike the library's IBarDataSet.
 */
public interface IBarDataSet extends IDataSet {
}
