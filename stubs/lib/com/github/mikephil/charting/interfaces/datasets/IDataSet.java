// Small stand-in for the chart library, written from this app's callers.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Not generic here, unlike the library's IDataSet<T extends Entry>.
 */
public interface IDataSet {

    List<? extends Entry> getValues();

    int getColor();
}
