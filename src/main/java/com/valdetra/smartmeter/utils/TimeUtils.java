/*
 * Formats durations and UTC timestamps as text. Every format uses Locale.ROOT, so digits stay
 * ASCII whatever the phone's language. Negative durations are treated as zero.
 */
package com.valdetra.smartmeter.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * The phone's time zone id, e.g. "Europe/Berlin".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * A duration for display: "H:mm:ss" from one hour on, "mm:ss" below it; 3725000 ms gives
     * "1:02:05" and 65000 ms gives "01:05".
     */
    public static String getTimeFromStamp(long milliseconds) {
        // Negative input is clamped to 0 and leftover milliseconds are dropped, so 999 ms shows
        // "00:00".
        long seconds = Math.max(milliseconds, 0) / 1000;
        long hours = seconds / 3600;
        // Hours are not padded and not wrapped, so 36000000 ms gives "10:00:00".
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60 % 60, seconds % 60);
    }

    /**
     * A lap duration, always "HH:mm:ss": 65000 ms gives "00:01:05".
     */
    public static String getTimeFromStamp2(long milliseconds) {
        long seconds = Math.max(milliseconds, 0) / 1000;
        // Hours are not wrapped at 24: 90000000 ms gives "25:00:00".
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Now, as getTZTimeByData gives it.
     */
    public static String getSystemTime() {
        return getTZTimeByData(new Date());
    }

    /**
     * UTC with a 'Z', as GPX times are written: "2024-05-03T07:07:05Z".
     */
    public static String getTZTimeByData(Date date) {
        // A new SimpleDateFormat is made per call, because an instance isn't thread-safe to share.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        // The 'Z' is literal text, so the formatter must run in UTC. Otherwise local time would be
        // labelled as UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
