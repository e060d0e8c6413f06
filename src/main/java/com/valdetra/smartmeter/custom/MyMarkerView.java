/*
 * A chart popup that MPAndroidChart refreshes on each highlight: refreshContent writes the value,
 * super then measures the view, and getOffset places it.
 */
package com.valdetra.smartmeter.custom;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.valdetra.smartmeter.R;

/**
 * Shows the touched value of the full-screen chart, centred above the point. The chart plots
 * whole numbers, so the value is shown without decimals.
 */
public class MyMarkerView extends MarkerView {

    private final TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Math.round rounds halves up, so 12.5 shows as 13 and -0.5 as 0.
        tvContent.setText(String.valueOf(Math.round(e.getY())));
        // The text is set before super.refreshContent, so the size measured there fits the new
        // text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Half the width left and the full height up puts the popup's bottom centre on the touched
        // point.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
