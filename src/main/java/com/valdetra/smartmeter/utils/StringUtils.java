/*
 * Each parser trims the text, hands it to the JDK parse method and catches any exception. A null
 * string fails at trim() and so gives zero, like malformed text. stringToInt0 and stringToFloat0
 * build on the double and float parsers.
 */
package com.valdetra.smartmeter.utils;

/**
 * Null-safe text checks and number parsing; text that is not a number gives 0 instead of throwing.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static int stringToInt(String str) {
        try {
            // Decimal text fails here, so "12.7" gives 0. Text beyond the int range also gives 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Like stringToInt, but also takes decimal text, cutting the fraction: "12.7" gives 12.
     */
    public static int stringToInt0(String str) {
        // The cast truncates toward zero, so "-3.9" gives -3. Values beyond the int range clamp to
        // Integer.MAX_VALUE or MIN_VALUE.
        return (int) stringToDouble(str);
    }

    public static double stringToDouble(String str) {
        try {
            // parseDouble accepts "NaN" and "Infinity", which pass through unchanged.
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float stringToFloat(String str) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * Like stringToFloat, but "NaN" and infinite values also give 0.
     */
    public static float stringToFloat0(String str) {
        float value = stringToFloat(str);
        return Float.isNaN(value) || Float.isInfinite(value) ? 0f : value;
    }
}
