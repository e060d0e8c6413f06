// Small stand-in for the chart library, written from this app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Draws each data set as a line in its mode, filled down to the fill formatter's y (the left axis
 * minimum without one), with circles at the points when they are on.
 */
public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet iSet : mData.getDataSets()) {
            LineDataSet set = (LineDataSet) iSet;
            List<Entry> values = set.getValues();
            if (values == null || values.isEmpty()) {
                continue;
            }
            Path line = linePath(set, values);
            if (set.isDrawFilledEnabled()) {
                drawFill(canvas, set, values, line);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor());
            canvas.drawPath(line, paint);
            paint.setStrokeWidth(0f);
            paint.setStyle(Paint.Style.FILL);
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getCircleColor());
                for (Entry e : values) {
                    canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), dp(set.getCircleRadius()), paint);
                }
            }
        }
    }

    private Path linePath(LineDataSet set, List<Entry> values) {
        Path path = new Path();
        float px = toPixelX(values.get(0).getX());
        float py = toPixelY(values.get(0).getY());
        path.moveTo(px, py);
        for (int i = 1; i < values.size(); i++) {
            float x = toPixelX(values.get(i).getX());
            float y = toPixelY(values.get(i).getY());
            if (set.getMode() == LineDataSet.Mode.STEPPED) {
                path.lineTo(x, py);
                path.lineTo(x, y);
            } else if (set.getMode() != null) {
                // Both bezier modes draw this same curve here, unlike MPAndroidChart, which draws
                // the cubic and the horizontal bezier in different ways.
                float bend = (x - px) * Math.min(0.5f, Math.max(0.05f, set.getCubicIntensity() * 2.5f));
                path.cubicTo(px + bend, py, x - bend, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            px = x;
            py = y;
        }
        return path;
    }

    private void drawFill(Canvas canvas, LineDataSet set, List<Entry> values, Path line) {
        float fillY = set.getFillFormatter() != null
                ? set.getFillFormatter().getFillLinePosition(set, this) : getAxisLeft().getAxisMinimum();
        Path fill = new Path(line);
        fill.lineTo(toPixelX(values.get(values.size() - 1).getX()), toPixelY(fillY));
        fill.lineTo(toPixelX(values.get(0).getX()), toPixelY(fillY));
        fill.close();
        Drawable drawable = set.getFillDrawable();
        if (drawable != null) {
            int save = canvas.save();
            canvas.clipPath(fill);
            drawable.setBounds((int) contentLeft(), (int) contentTop(), (int) contentRight(), (int) contentBottom());
            drawable.draw(canvas);
            canvas.restoreToCount(save);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
            paint.setAlpha(255);
        }
    }

    @Override
    protected void drawHighlight(Canvas canvas, Entry e) {
        // Always takes the first data set's highlight colour and indicators, unlike
        // MPAndroidChart, which uses the data set the highlighted entry belongs to.
        LineDataSet set = (LineDataSet) mData.getDataSetByIndex(0);
        paint.setColor(set.getHighLightColor());
        float x = toPixelX(e.getX());
        float y = toPixelY(e.getY());
        if (set.isVerticalHighlightIndicatorEnabled()) {
            canvas.drawLine(x, contentTop(), x, contentBottom(), paint);
        }
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            canvas.drawLine(contentLeft(), y, contentRight(), y, paint);
        }
    }
}
