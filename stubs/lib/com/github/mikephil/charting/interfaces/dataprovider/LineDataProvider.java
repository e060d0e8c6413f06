// Small stand-in for the chart library, written from this app's callers.
package com.github.mikephil.charting.interfaces.dataprovider;

/**
 * The line chart, as handed to a fill formatter.
 */
public interface LineDataProvider {
}
