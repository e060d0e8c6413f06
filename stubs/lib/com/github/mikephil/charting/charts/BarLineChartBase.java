// Small stand-in for the chart library, written from this app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A chart with an x axis and a left (and right) y axis. It draws its data scaled from the left
 * axis range onto the chart area, the view less the viewport offsets. A touch picks the entry
 * nearest in x, which is shown with the marker and reported to the listener. This stand-in does not zoom, drag or
 * animate; those settings are only kept.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet>> extends View {

    protected T mData;
    /**
     * Kept but never drawn here; MPAndroidChart draws an enabled description's text in a corner of
     * the chart.
     */
    private final ComponentBase description = new ComponentBase();
    /**
     * Kept but never drawn here; MPAndroidChart draws the legend by default.
     */
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Takes a range but is never drawn here; in MPAndroidChart the right axis is enabled and drawn
     * by default.
     */
    private final YAxis axisRight = new YAxis();
    /**
     * Fixed pixel margins here; MPAndroidChart works out the offsets from the axis labels and
     * legend until setViewPortOffsets is called.
     */
    private float offsetLeft = 60f, offsetTop = 20f, offsetRight = 20f, offsetBottom = 50f;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean drawGridBackground;
    private boolean autoScaleMinMax;
    private float maxHighlightDistance = 500f;
    private int maxVisibleValueCount = 100;
    private MarkerView marker;
    private OnChartValueSelectedListener listener;
    private Entry highlighted;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        highlighted = null;
        notifyDataSetChanged();
    }

    /**
     * Takes up changed entries: recomputes the data and axis ranges and redraws.
     */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
            xAxis.calculate(mData.getXMin(), mData.getXMax());
            axisLeft.calculate(yDataMin(), yDataMax());
            // Both axes take the whole data's y range here; MPAndroidChart gives each axis only
            // the range of the sets that depend on it.
            axisRight.calculate(yDataMin(), yDataMax());
        }
        // This redraws too; MPAndroidChart's notifyDataSetChanged leaves the invalidate() call to
        // the caller.
        invalidate();
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Margins in pixels between the view's edges and the chart area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return scaleXEnabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return scaleYEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    /** Pinch zoom would scale both axes at once; there is no zoom here. */
    public void setPinchZoom(boolean enabled) {
    }

    /** A light grey rectangle behind the chart area. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public boolean isAutoScaleMinMaxEnabled() {
        return autoScaleMinMax;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMax = enabled;
    }

    /** How far, in pixels, a touch may be from an entry's x and still pick it. */
    public float getMaxHighlightDistance() {
        return maxHighlightDistance;
    }

    /**
     * Takes pixels here; MPAndroidChart's setMaxHighlightDistance takes dp and converts them to
     * pixels.
     */
    public void setMaxHighlightDistance(float distance) {
        maxHighlightDistance = distance;
    }

    /** Value texts are drawn only while the data has at most this many entries. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** No animation here: the chart is redrawn at once. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** The entry's place on the view, in pixels, against the given y axis. */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        return new MPPointF(toPixelX(e.getX()), toPixelY(e.getY(), axis == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft));
    }

    /** The y range of the data that the axes take when not set; bar charts add zero. */
    protected float yDataMin() {
        return mData.getYMin();
    }

    protected float yDataMax() {
        return mData.getYMax();
    }

    protected float contentLeft() {
        return offsetLeft;
    }

    protected float contentRight() {
        return getWidth() - offsetRight;
    }

    protected float contentTop() {
        return offsetTop;
    }

    protected float contentBottom() {
        return getHeight() - offsetBottom;
    }

    /** The x range shown; bar charts widen it by half a bar on each side. */
    protected float xMin() {
        return xAxis.getAxisMinimum();
    }

    protected float xMax() {
        return xAxis.getAxisMaximum();
    }

    protected float toPixelX(float x) {
        float range = xMax() - xMin();
        if (range == 0f) {
            return (contentLeft() + contentRight()) / 2f;
        }
        return contentLeft() + (x - xMin()) / range * (contentRight() - contentLeft());
    }

    protected float toPixelY(float y) {
        // Always maps through the left axis, so values and the marker ignore a set's axis
        // dependency; MPAndroidChart places each entry against its own set's axis.
        return toPixelY(y, axisLeft);
    }

    private float toPixelY(float y, YAxis axis) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        if (range == 0f) {
            return (contentTop() + contentBottom()) / 2f;
        }
        return contentBottom() - (y - axis.getAxisMinimum()) / range * (contentBottom() - contentTop());
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Draws every data set. */
    protected abstract void drawData(Canvas canvas);

    /** Draws what shows a picked entry, under the marker. */
    protected void drawHighlight(Canvas canvas, Entry e) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            // With no data nothing at all is drawn here; MPAndroidChart shows its no-data text
            // instead.
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(contentLeft(), contentTop(), contentRight(), contentBottom(), paint);
        }
        drawYAxis(canvas);
        drawXAxis(canvas);
        drawData(canvas);
        drawValues(canvas);
        if (highlighted != null) {
            drawHighlight(canvas, highlighted);
            if (marker != null) {
                marker.refreshContent(highlighted, new Highlight(highlighted.getX(), highlighted.getY()));
                marker.draw(canvas, toPixelX(highlighted.getX()), toPixelY(highlighted.getY()));
            }
        }
    }

    private void drawYAxis(Canvas canvas) {
        if (!axisLeft.isEnabled()) {
            return;
        }
        paint.setTextSize(dp(10f));
        paint.setTextAlign(Paint.Align.RIGHT);
        int count = axisLeft.getLabelCount();
        float min = axisLeft.getAxisMinimum();
        // Labels always split min to max into equal steps here, which MPAndroidChart does only
        // with a forced label count; otherwise it picks rounded intervals.
        float step = (axisLeft.getAxisMaximum() - min) / (count - 1);
        for (int i = 0; i < count; i++) {
            float value = min + step * i;
            float y = toPixelY(value);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(contentLeft(), y, contentRight(), y, paint);
            }
            if (axisLeft.isDrawLabelsEnabled()) {
                paint.setColor(axisLeft.getTextColor());
                canvas.drawText(axisLeft.getFormattedLabel(value), contentLeft() - dp(4f), y + dp(3f), paint);
            }
        }
        paint.setColor(axisLeft.getAxisLineColor());
        canvas.drawLine(contentLeft(), contentTop(), contentLeft(), contentBottom(), paint);
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        paint.setTextSize(dp(10f));
        paint.setTextAlign(Paint.Align.CENTER);
        int count = xAxis.getLabelCount();
        float granularity = xAxis.getGranularity() > 0f ? xAxis.getGranularity() : 1f;
        float step = Math.max(granularity, (xMax() - xMin()) / (count - 1));
        step = (float) Math.ceil(step / granularity) * granularity;
        float first = (float) Math.ceil(xMin() / granularity) * granularity;
        float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                ? contentBottom() + dp(12f) : contentBottom() - dp(4f);
        for (float value = first; value <= xMax(); value += step) {
            float x = toPixelX(value);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, contentTop(), x, contentBottom(), paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(xAxis.getFormattedLabel(value), x, labelY, paint);
            }
        }
        paint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(contentLeft(), contentBottom(), contentRight(), contentBottom(), paint);
    }

    private void drawValues(Canvas canvas) {
        int entries = 0;
        for (IDataSet set : mData.getDataSets()) {
            entries += set.getValues() == null ? 0 : set.getValues().size();
        }
        if (!mData.isDrawValuesEnabled() || entries > maxVisibleValueCount) {
            return;
        }
        paint.setTextSize(dp(mData.getValueTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        for (IDataSet set : mData.getDataSets()) {
            paint.setColor(set.getColor());
            for (Entry e : set.getValues()) {
                float y = e.getY();
                canvas.drawText(y == (int) y ? String.valueOf((int) y) : String.format("%.1f", y),
                        toPixelX(e.getX()), valueTextY(e), paint);
            }
        }
    }

    /** Where an entry's value text sits: just above the point. */
    protected float valueTextY(Entry e) {
        return toPixelY(e.getY()) - dp(5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || mData == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            pick(event.getX());
            return true;
        }
        return action == MotionEvent.ACTION_UP;
    }

    private void pick(float touchX) {
        Entry nearest = null;
        float distance = maxHighlightDistance;
        for (IDataSet set : mData.getDataSets()) {
            if (set.getValues() == null) {
                continue;
            }
            for (Entry e : set.getValues()) {
                float d = Math.abs(toPixelX(e.getX()) - touchX);
                if (d <= distance) {
                    distance = d;
                    nearest = e;
                }
            }
        }
        // Picking the already highlighted entry again keeps it here; in MPAndroidChart a tap on
        // the highlighted entry clears the highlight.
        if (nearest == highlighted) {
            return;
        }
        highlighted = nearest;
        if (listener != null) {
            if (nearest != null) {
                listener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY()));
            } else {
                listener.onNothingSelected();
            }
        }
        invalidate();
    }
}
