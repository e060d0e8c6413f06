/*
 * Supplies x-axis labels for a chart by mapping each axis value to an entry of a label list. The
 * list is loaded from DateTimeUtil when the formatter is built and read only once per instance, so
 * new labels need a new formatter.
 */
package com.valdetra.smartmeter.custom;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.valdetra.smartmeter.utils.DateTimeUtil;

import java.util.List;

public class DayAxisValueFormatter implements IAxisValueFormatter {

    private final String[] mMonths = new String[]{
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    /**
     * Label list, fixed for the lifetime of this formatter; entry i labels axis value i + 1.
     */
    private final List<String> weeks = DateTimeUtil.getBeforeServiceData();

    private final BarLineChartBase<?> chart;

    public DayAxisValueFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    /**
     * The chart library calls this for each axis label it draws; it returns an empty string
     * whenever no entry applies, which leaves that position unlabelled.
     */
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // An empty list yields "" for every value instead of failing on the lookup below.
        if (weeks.isEmpty())
            return "";
        // The cast truncates toward zero, so 2.7 becomes 2 and picks weeks.get(1), while 0.5
        // becomes 0 and is rejected below.
        int v = (int) value;
        // v is 1-based, so v == weeks.size() gives the last entry. A v of 0 or below gives no
        // label.
        if (v < 1 || v > weeks.size())
            return "";
        return weeks.get(v - 1);
    }

    private int getDaysForMonth(int month, int year) {

        // month is 0-based

        if (month == 1) {
            boolean is29Feb = false;

            if (year < 1582)
                is29Feb = (year < 1 ? year + 1 : year) % 4 == 0;
            else if (year > 1582)
                is29Feb = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);

            return is29Feb ? 29 : 28;
        }

        if (month == 3 || month == 5 || month == 8 || month == 10)
            return 30;
        else
            return 31;
    }

    private int determineMonth(int dayOfYear) {

        int month = -1;
        int days = 0;

        while (days < dayOfYear) {
            month = month + 1;

            if (month >= 12)
                month = 0;

            int year = determineYear(days);
            days += getDaysForMonth(month, year);
        }

        return Math.max(month, 0);
    }

    private int determineDayOfMonth(int days, int month) {

        int count = 0;
        int daysForMonths = 0;

        while (count < month) {

            int year = determineYear(daysForMonths);
            daysForMonths += getDaysForMonth(count % 12, year);
            count++;
        }

        return days - daysForMonths;
    }

    private int determineYear(int days) {

        if (days <= 366)
            return 2022;
        else if (days <= 730)
            return 2023;
        else if (days <= 1094)
            return 2024;
        else if (days <= 1458)
            return  2025;
        else
            return  2026;
    }
}
