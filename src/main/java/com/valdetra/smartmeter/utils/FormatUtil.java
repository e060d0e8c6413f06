/*
 * Both overloads end in the same Locale.ROOT format, so a float is widened to double first.
 */
package com.valdetra.smartmeter.utils;

import java.util.Locale;

/**
 * Two decimals with a dot whatever the locale, so the text also parses back with toFloat:
 * 3.14159f gives "3.14".
 */
public class FormatUtil {

    public static String format(float value) {
        return format((double) value);
    }

    public static String format(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
