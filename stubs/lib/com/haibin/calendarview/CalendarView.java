// Small stand-in for the calendar view library, written from this app's callers.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A month of days in rows of seven, weeks starting on Sunday, with the marked (scheme) days it is
 * given. One day is selected at a time, today at first; each new selection is reported. Days after
 * the last day set with setMaxRange can't be picked. While its CalendarLayout is shrunk only the
 * selected day's week shows, and scrolling moves by weeks instead of months. The year picker shows
 * the twelve months of a year.
 */
public class CalendarView extends LinearLayout {

    private static final int ROWS = 6;

    private final WeekView[] rows = new WeekView[ROWS];
    private final YearView yearView;
    private Map<String, Calendar> schemes = new HashMap<>();
    private Calendar selected = Calendar.today();
    private Calendar max;
    private boolean weekMode;
    private boolean yearMode;
    private int pickerYear;
    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; i < ROWS; i++) {
            rows[i] = new WeekView(context);
            addView(rows[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        yearView = new YearView(context);
        addView(yearView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refresh();
    }

    public interface OnCalendarSelectListener {

        /** A day after the last selectable day was picked. */
        void onCalendarOutOfRange(Calendar calendar);

        /** isClick is true when the user tapped the day, false when scrolling or the view chose it. */
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {

        void onYearChange(int year);
    }

    /** Reports the selected day to the new listener at once. */
    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
        if (listener != null) {
            listener.onCalendarSelect(selected, false);
        }
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    /** Today's year. */
    public int getCurYear() {
        return Calendar.today().getYear();
    }

    /** Today's month, 1 to 12. */
    public int getCurMonth() {
        return Calendar.today().getMonth();
    }

    /**
     * Makes the given day (month 1-based) the last one that can be picked; a selection after it
     * moves to it.
     */
    public void setMaxRange(int maxYear, int maxMonth, int maxDay) {
        max = Calendar.of(maxYear, maxMonth, maxDay);
        if (!isInRange(selected)) {
            select(max, false);
        } else {
            refresh();
        }
    }

    /**
     * Marks the days: each key is a day's toString() and its value gives the mark's text and
     * colour. Replaces earlier marks.
     */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates == null ? new HashMap<>() : new HashMap<>(schemeDates);
        refresh();
    }

    /** The next month (the next week when shrunk, the next year in the year picker). */
    public void scrollToNext(boolean smoothScroll) {
        // smoothScroll is ignored here and the day changes at once; the library's view animates
        // the page when it is true.
        scroll(1);
    }

    /** The previous month (the previous week when shrunk, the previous year in the year picker). */
    public void scrollToPre(boolean smoothScroll) {
        scroll(-1);
    }

    /** Opens the year picker on the given year; picking a month there shows that month. */
    public void showYearSelectLayout(int year) {
        yearMode = true;
        pickerYear = year;
        refresh();
    }

    private void scroll(int delta) {
        if (yearMode) {
            pickerYear += delta;
            yearView.invalidate();
            if (yearListener != null) {
                yearListener.onYearChange(pickerYear);
            }
            return;
        }
        Calendar target = weekMode ? shift(selected, java.util.Calendar.DAY_OF_MONTH, 7 * delta)
                : shift(selected, java.util.Calendar.MONTH, delta);
        if (!isInRange(target)) {
            if (max.key() <= selected.key()) {
                return;
            }
            target = max;
        }
        select(target, false);
    }

    private static Calendar shift(Calendar day, int field, int amount) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(day.getYear(), day.getMonth() - 1, day.getDay());
        c.add(field, amount);
        return Calendar.of(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private void select(Calendar day, boolean isClick) {
        yearMode = false;
        selected = decorate(Calendar.of(day.getYear(), day.getMonth(), day.getDay()), day.getMonth());
        refresh();
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, isClick);
        }
    }

    /** Sets whether the day is in the shown month, and its mark. */
    private Calendar decorate(Calendar day, int shownMonth) {
        day.setCurrentMonth(day.getMonth() == shownMonth);
        Calendar scheme = schemes.get(day.toString());
        if (scheme != null) {
            day.setScheme(scheme.getScheme());
            day.setSchemeColor(scheme.getSchemeColor());
        }
        return day;
    }

    private void refresh() {
        Calendar first = Calendar.of(selected.getYear(), selected.getMonth(), 1);
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(first.getYear(), first.getMonth() - 1, 1);
        Calendar start = shift(first, java.util.Calendar.DAY_OF_MONTH,
                java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
        for (int r = 0; r < ROWS; r++) {
            List<Calendar> days = new ArrayList<>();
            boolean inMonth = false;
            for (int i = 0; i < 7; i++) {
                Calendar day = decorate(shift(start, java.util.Calendar.DAY_OF_MONTH, r * 7 + i), first.getMonth());
                inMonth |= day.isCurrentMonth();
                days.add(day);
            }
            rows[r].setup(this, days);
            boolean show = weekMode ? days.contains(selected) : inMonth;
            rows[r].setVisibility(show && !yearMode ? VISIBLE : GONE);
        }
        yearView.setVisibility(yearMode ? VISIBLE : GONE);
        yearView.invalidate();
    }

    Calendar getSelected() {
        return selected;
    }

    boolean isInRange(Calendar day) {
        // With no max set, every day here is in range; the library's view always keeps a default
        // minimum and maximum year.
        return max == null || day.key() <= max.key();
    }

    void onDayClick(Calendar day) {
        if (isInRange(day)) {
            select(day, true);
        } else {
            outOfRange(day);
        }
    }

    void outOfRange(Calendar day) {
        if (selectListener != null) {
            selectListener.onCalendarOutOfRange(day);
        }
    }

    void setWeekMode(boolean weekMode) {
        this.weekMode = weekMode;
        refresh();
    }

    /**
     * The year picker: months 1 to 12 in three rows of four. A month after the last selectable
     * day is grey and reported out of range when tapped.
     */
    private class YearView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        YearView(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(16f * getResources().getDisplayMetrics().scaledDensity);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = (int) (3 * 48 * getResources().getDisplayMetrics().density);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws each month as its bare number; the library's year view draws a small grid of
            // that month's days.
            float w = getWidth() / 4f;
            float h = getHeight() / 3f;
            for (int m = 1; m <= 12; m++) {
                paint.setColor(isInRange(Calendar.of(pickerYear, m, 1)) ? Color.rgb(51, 51, 51) : Color.rgb(187, 187, 187));
                canvas.drawText(String.valueOf(m), ((m - 1) % 4 + 0.5f) * w, ((m - 1) / 4 + 0.5f) * h + paint.getTextSize() / 3f, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
                int column = Math.min(3, (int) (event.getX() * 4 / getWidth()));
                int row = Math.min(2, (int) (event.getY() * 3 / getHeight()));
                Calendar day = Calendar.of(pickerYear, row * 4 + column + 1, 1);
                if (!isInRange(day)) {
                    outOfRange(day);
                    return true;
                }
                Calendar target = shift(day, java.util.Calendar.DAY_OF_MONTH, selected.getDay() - 1);
                if (target.getMonth() != day.getMonth()) {
                    target = shift(Calendar.of(pickerYear, day.getMonth() + 1, 1), java.util.Calendar.DAY_OF_MONTH, -1);
                }
                select(isInRange(target) ? target : max, true);
            }
            return true;
        }
    }
}
