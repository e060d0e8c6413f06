// Small stand-in for the chart library, written from this app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Fill;

import java.util.List;

/**
 * Draws each entry as a bar from zero to its y, the data's bar width wide.
 */
public class BarChart extends BarLineChartBase<BarData> {

    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private final RectF bar = new RectF();

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A light grey bar over the chart area's full height behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    /** Value texts above the bars, or just inside their tops. */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** The bar's rectangle on the view, in pixels. */
    public void getBarBounds(BarEntry e, RectF outputRect) {
        float half = mData == null ? 0f : mData.getBarWidth() / 2f;
        outputRect.set(toPixelX(e.getX() - half), toPixelY(Math.max(e.getY(), 0f)),
                toPixelX(e.getX() + half), toPixelY(Math.min(e.getY(), 0f)));
    }

    @Override
    protected float xMin() {
        return super.xMin() - (mData == null ? 0f : mData.getBarWidth() / 2f);
    }

    @Override
    protected float xMax() {
        return super.xMax() + (mData == null ? 0f : mData.getBarWidth() / 2f);
    }

    @Override
    protected float yDataMin() {
        return Math.min(0f, super.yDataMin());
    }

    @Override
    protected float yDataMax() {
        return Math.max(0f, super.yDataMax());
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (IBarDataSet iSet : mData.getDataSets()) {
            BarDataSet set = (BarDataSet) iSet;
            List<Fill> fills = set.getFills();
            List<BarEntry> values = set.getValues();
            for (int i = 0; values != null && i < values.size(); i++) {
                getBarBounds(values.get(i), bar);
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(bar.left, contentTop(), bar.right, contentBottom(), paint);
                }
                if (fills != null && !fills.isEmpty()) {
                    fills.get(i % fills.size()).fillRect(canvas, paint, bar);
                } else {
                    paint.setColor(set.getColor());
                    canvas.drawRect(bar, paint);
                }
            }
        }
    }

    @Override
    protected float valueTextY(Entry e) {
        return drawValueAboveBar ? super.valueTextY(e) : toPixelY(e.getY()) + dp(12f);
    }
}
