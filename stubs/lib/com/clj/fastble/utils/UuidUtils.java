// Small stand-in written from this app's callers.
package com.clj.fastble.utils;

import java.util.Locale;

public class UuidUtils {

    /**
     * The 16-bit part (characters 5 to 8) of a 128-bit UUID, e.g. "0000180d-0000-1000-8000-00805f9b34fb"
     * gives "180D" (lowerCase: "180d"); shorter text is returned as it is.
     */
    public static String uuid128To16(String uuid128, boolean lowerCase) {
        if (uuid128 == null || uuid128.length() < 8) {
            return uuid128;
        }
        String uuid16 = uuid128.substring(4, 8);
        return lowerCase ? uuid16.toLowerCase(Locale.ROOT) : uuid16.toUpperCase(Locale.ROOT);
    }
}
