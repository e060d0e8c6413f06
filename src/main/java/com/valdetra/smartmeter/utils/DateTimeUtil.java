/*
 * Formats and parses dates with a new SimpleDateFormat on each call, always in Locale.ROOT, either
 * in a named zone or in the default one. Ride texts go through parseRide and come back as a whole
 * string or as a single field. Save times use the pattern with seconds, and the other methods give
 * the current date, a month's length or the last week's labels. A fresh formatter on every call
 * means no instance is shared, which SimpleDateFormat needs across threads.
 */
package com.valdetra.smartmeter.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of rides. A ride's dateTime is the meter's wall-clock time, "yyyy-MM-dd HH:mm" (seconds
 * after it are ignored); the *WidthTimeZone methods read it in the phone's time zone
 * (TimeUtils.getTimeZone) and give its parts as the calendar screen compares them.
 */
public class DateTimeUtil {

    private static final String RIDE_PATTERN = "yyyy-MM-dd HH:mm";
    private static final String SAVE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * A null zone leaves the formatter in the phone's default zone; an unknown zone id falls back
     * to GMT, as TimeZone.getTimeZone does.
     */
    private static SimpleDateFormat format(String pattern, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        if (timeZone != null) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format;
    }

    /**
     * The ride time as a calendar in the given zone, or null when the text is not a ride time.
     */
    private static Calendar parseRide(String dateTime, String pattern, String timeZone) {
        if (StringUtils.isEmpty(dateTime)) {
            return null;
        }
        SimpleDateFormat format = format(pattern, timeZone);
        try {
            // The calendar takes the formatter's zone, so fields read from it match the zone the
            // text was parsed in. SimpleDateFormat is lenient by default, so "2024-13-01 00:00"
            // rolls over into January of the next year instead of failing.
            Calendar calendar = Calendar.getInstance(format.getTimeZone());
            calendar.setTime(format.parse(dateTime.trim()));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Zero-based, as Calendar.MONTH: January is 0.
     */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public static int getCurrentDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Days in a month given one-based: (2024, 2) gives 29.
     */
    public static int MaxDayFromDay_OF_MONTH(int year, int month) {
        // clear() drops the current time and zone fields, so only the year and month decide the
        // result; month 2 becomes Calendar's 1, February.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * A ride time for display, "yyyy-MM-dd HH:mm"; text that is not a ride time comes back as is.
     */
    public static String getDateTimeWidthTimeZone(String dateTime, String timeZone) {
        Calendar calendar = parseRide(dateTime, RIDE_PATTERN, timeZone);
        // Parsing and formatting in the same zone gives back the same minute, so the effect is to
        // normalize padding and spacing: " 2024-5-3 9:07" gives "2024-05-03 09:07".
        return calendar == null ? dateTime : format(RIDE_PATTERN, timeZone).format(calendar.getTime());
    }

    /**
     * A lap time built without zero padding, "2024-5-3 9:7:5", for display as
     * "2024-05-03 09:07:05".
     */
    public static String getDateTimeWidthTimeZone2(String dateTime, String timeZone) {
        Calendar calendar = parseRide(dateTime, SAVE_PATTERN, timeZone);
        return calendar == null ? dateTime : format(SAVE_PATTERN, timeZone).format(calendar.getTime());
    }

    /**
     * "2024-05-03 09:07" gives "2024"; null when the text is not a ride time.
     */
    public static String getDateTimeYearWidthTimeZone(String dateTime) {
        return field(dateTime, Calendar.YEAR, 0);
    }

    /**
     * One-based and not padded: "2024-05-03 09:07" gives "5".
     */
    public static String getDateTimeMonthWidthTimeZone(String dateTime) {
        return field(dateTime, Calendar.MONTH, 1);
    }

    /**
     * Not padded: "2024-05-03 09:07" gives "3".
     */
    public static String getDateTimeDayWidthTimeZone(String dateTime) {
        return field(dateTime, Calendar.DAY_OF_MONTH, 0);
    }

    /**
     * "2024-05-03 09:07" gives "09:07".
     */
    public static String getDateTimeOnlyTimeWidthTimeZone(String dateTime) {
        // Reads the ride time in TimeUtils.getTimeZone and prints hours and minutes in that same
        // zone, so no shift is applied.
        Calendar calendar = parseRide(dateTime, RIDE_PATTERN, TimeUtils.getTimeZone());
        return calendar == null ? null : format("HH:mm", TimeUtils.getTimeZone()).format(calendar.getTime());
    }

    /**
     * offset is 1 only for Calendar.MONTH, turning zero-based May (4) into "5".
     */
    private static String field(String dateTime, int field, int offset) {
        Calendar calendar = parseRide(dateTime, RIDE_PATTERN, TimeUtils.getTimeZone());
        return calendar == null ? null : String.valueOf(calendar.get(field) + offset);
    }

    /**
     * Local time with a 'T', "yyyy-MM-dd'T'HH:mm:ss".
     */
    public static String getCurrentTimeWidthT() {
        return format("yyyy-MM-dd'T'HH:mm:ss", null).format(new Date());
    }

    public static String getCurTime() {
        return format(SAVE_PATTERN, null).format(new Date());
    }

    /**
     * Parses with the pattern; text that does not match gives the current time rather than null.
     */
    public static Date getDates(String dateStr, String pattern) {
        // Any failure, a null text included, is caught here, logged and replaced with now.
        try {
            return format(pattern, null).parse(dateStr);
        } catch (Exception e) {
            LogUtil.e("--DateTimeUtil--unparsable date: " + dateStr);
            return new Date();
        }
    }

    /**
     * A save time, "yyyy-MM-dd HH:mm:ss", as in the names of saved record files.
     */
    public static Date getDates(String dateStr) {
        return getDates(dateStr, SAVE_PATTERN);
    }

    /**
     * A ride time, "yyyy-MM-dd HH:mm".
     */
    public static Date getDate(String dateStr) {
        return getDates(dateStr, RIDE_PATTERN);
    }

    public static String getDateToString(long milliseconds, String pattern) {
        return format(pattern, null).format(new Date(milliseconds));
    }

    /**
     * A save time, "yyyy-MM-dd HH:mm:ss", in milliseconds.
     */
    public static long getTimeMillisFromDate(String dateStr) {
        // Text that can't be parsed gives the current time in milliseconds, following getDates.
        return getDates(dateStr).getTime();
    }

    /**
     * The last seven days up to today, oldest first, as "MM-dd".
     */
    public static List<String> getBeforeServiceData() {
        List<String> days = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Starting six days back and stepping forward seven times ends on today: on 10 March it
        // gives 03-04 through 03-10.
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        SimpleDateFormat format = format("MM-dd", null);
        for (int i = 0; i < 7; i++) {
            days.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
