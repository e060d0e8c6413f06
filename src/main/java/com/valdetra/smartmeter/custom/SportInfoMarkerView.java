/*
 * A chart popup for statistics bars. It borrows the chart's own x-axis formatter, so its day label
 * matches the axis. MPAndroidChart calls refreshContent on each highlight and getOffset when it
 * draws the popup.
 */
package com.valdetra.smartmeter.custom;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.valdetra.smartmeter.R;

/**
 * Shows the touched bar of a statistics chart as "day: value", the day labelled by the chart's x
 * axis formatter, centred above the bar.
 */
public class SportInfoMarkerView extends MarkerView {

    private final IAxisValueFormatter xAxisValueFormatter;
    private final TextView tvContent;

    public SportInfoMarkerView(Context context, IAxisValueFormatter xAxisValueFormatter) {
        super(context, R.layout.custom_marker_view);
        this.xAxisValueFormatter = xAxisValueFormatter;
        tvContent = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The formatter gets a null axis while no chart is set on the marker, so it must cope with
        // that. The value uses the device locale with one decimal: 3.25 shows as "label: 3.3", or
        // 3,3 where a comma is the decimal mark.
        tvContent.setText(xAxisValueFormatter.getFormattedValue(e.getX(),
                getChartView() == null ? null : getChartView().getXAxis()) + ": "
                + String.format("%.1f", e.getY()));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // The popup's bottom centre sits on the top of the touched bar.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
