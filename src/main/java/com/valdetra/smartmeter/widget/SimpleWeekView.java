/*
 * Draws one week row for the calendar library's WeekView. Selected days and days with a scheme get
 * a filled circle centred in their cell, and each day number is drawn with a paint chosen from its
 * state. onPreviewHook sizes the circle before any cell is drawn.
 */
package com.valdetra.smartmeter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

public class SimpleWeekView extends WeekView {

    private int mRadius;

    public SimpleWeekView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        // Integer math takes 2/5 of the smaller cell side, dividing first: a 100 px side gives 100
        // / 5 * 2 = 40, while 99 gives 19 * 2 = 38.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        // Scheme marks are filled discs rather than rings.
        mSchemePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // Circle centred in the cell that starts at x, using half the row height since a week view
        // has one row.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, mRadius, mSelectedPaint);
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, mRadius, mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        // Selected days use the selected paint. Today keeps its own paint. Other days use the
        // scheme or current-month paint only when they are in the current month, inside the range
        // and not intercepted; otherwise they use the other-month paint.
        final float baseLine = mTextBaseLine;
        final int cx = x + mItemWidth / 2;
        final boolean isInRange = isInRange(calendar);
        final boolean isEnable = !onCalendarIntercept(calendar);
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, calendar.isCurrentDay()
                    ? mCurDayTextPaint : calendar.isCurrentMonth() && isInRange && isEnable ?
                    mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, calendar.isCurrentDay()
                    ? mCurDayTextPaint : calendar.isCurrentMonth() && isInRange && isEnable ?
                    mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }
}
