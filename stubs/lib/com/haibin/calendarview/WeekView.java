// Small stand-in for the calendar view library, written from this app's callers.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * One row of seven days. For each day it draws the selection (onDrawSelected), the mark
 * (onDrawScheme) and the number (onDrawText); subclasses change how. A tap picks the day.
 */
public class WeekView extends View {

    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;
    protected final Paint mCurMonthTextPaint = textPaint(Color.rgb(51, 51, 51));
    protected final Paint mOtherMonthTextPaint = textPaint(Color.rgb(187, 187, 187));
    protected final Paint mSchemeTextPaint = textPaint(Color.rgb(51, 51, 51));
    protected final Paint mSelectTextPaint = textPaint(Color.WHITE);
    protected final Paint mCurDayTextPaint = textPaint(Color.RED);
    protected final Paint mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private CalendarView parent;
    private List<Calendar> days;

    public WeekView(Context context) {
        super(context);
        mSelectedPaint.setColor(Color.rgb(41, 114, 255));
    }

    private Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14f * getContext().getResources().getDisplayMetrics().scaledDensity);
        return paint;
    }

    void setup(CalendarView parent, List<Calendar> days) {
        this.parent = parent;
        this.days = days;
        invalidate();
    }

    /** Called before each row is drawn, once the item sizes are known. */
    protected void onPreviewHook() {
    }

    /**
     * Draws the selected day's background at x; returning true draws its mark over it too.
     */
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // Gives a default drawing here; in the library WeekView leaves onDrawSelected,
        // onDrawScheme and onDrawText abstract for a subclass to supply.
        canvas.drawCircle(x + mItemWidth / 2f, mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 2.5f, mSelectedPaint);
        return true;
    }

    /** Draws a marked day's mark at x; mSchemePaint holds the day's scheme colour. */
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        canvas.drawCircle(x + mItemWidth / 2f, mItemHeight - mItemHeight / 8f, mItemHeight / 16f, mSchemePaint);
    }

    /** Draws the day's number at x. */
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        Paint paint = isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint
                : calendar.isCurrentMonth() && isInRange(calendar) ? mCurMonthTextPaint : mOtherMonthTextPaint;
        canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, mTextBaseLine, paint);
    }

    /** Whether the day may be picked (it is not after the calendar's last day). */
    protected final boolean isInRange(Calendar calendar) {
        return parent == null || parent.isInRange(calendar);
    }

    /** Whether a day is refused as if out of range; none is here. */
    protected boolean onCalendarIntercept(Calendar calendar) {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (days == null) {
            return;
        }
        mItemWidth = getWidth() / 7;
        mItemHeight = getHeight();
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
        onPreviewHook();
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            int x = i * mItemWidth;
            boolean hasScheme = day.getScheme() != null;
            boolean isSelected = parent != null && day.equals(parent.getSelected());
            if (hasScheme) {
                mSchemePaint.setColor(day.getSchemeColor());
            }
            if (isSelected) {
                if (onDrawSelected(canvas, day, x, hasScheme) && hasScheme) {
                    onDrawScheme(canvas, day, x);
                }
            } else if (hasScheme) {
                onDrawScheme(canvas, day, x);
            }
            onDrawText(canvas, day, x, hasScheme, isSelected);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (days == null || parent == null || mItemWidth == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = Math.max(0, Math.min(days.size() - 1, (int) (event.getX() / mItemWidth)));
            Calendar day = days.get(index);
            if (onCalendarIntercept(day)) {
                parent.outOfRange(day);
            } else {
                parent.onDayClick(day);
            }
        }
        return true;
    }
}
