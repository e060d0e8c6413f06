// Small stand-in for the calendar view library, written from this app's callers.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical layout around a CalendarView (a direct child) and the content under it. Expanded,
 * the calendar shows its month; shrunk, only the selected week.
 */
public class CalendarLayout extends LinearLayout {

    private boolean expand = true;
    private OnCalendarDisplayView displayListener;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Told which view the calendar shows after it expands or shrinks. */
    public interface OnCalendarDisplayView {

        void displayMonthView(boolean visiable);

        void displayWeekView(boolean visiable);
    }

    public void setOnCalendarDisplayView(OnCalendarDisplayView listener) {
        displayListener = listener;
    }

    public boolean isExpand() {
        return expand;
    }

    public void expand() {
        show(true);
    }

    public void shrink() {
        show(false);
    }

    /**
     * Switches at once with no animation, unlike the library's CalendarLayout, whose expand and
     * shrink animate the content and return a boolean.
     */
    private void show(boolean month) {
        if (expand == month) {
            return;
        }
        expand = month;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CalendarView) {
                ((CalendarView) getChildAt(i)).setWeekMode(!month);
            }
        }
        if (displayListener != null) {
            displayListener.displayMonthView(month);
            displayListener.displayWeekView(!month);
        }
    }
}
