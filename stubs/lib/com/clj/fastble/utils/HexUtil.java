// Small stand-in written from this app's callers: hex text to bytes and back.
package com.clj.fastble.utils;

import java.nio.charset.StandardCharsets;

public class HexUtil {

    /** Lowercase hex without spaces, e.g. {0x05, 0xA0} gives "05a0"; the parser relies on it. */
    public static String formatHexString(byte[] data) {
        return formatHexString(data, false);
    }

    /** With addSpace the bytes are separated by one space: "05 a0". */
    public static String formatHexString(byte[] data, boolean addSpace) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (addSpace && sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
        }
        return sb.toString();
    }

    /** "05A0", "05a0" and "05 a0" all give {0x05, 0xA0}; null for empty or malformed text. */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        String hex = hexString.replaceAll("\\s", "");
        if (hex.isEmpty() || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /** Hex of either case to decimal: "ff" and "FF" give 255; null or empty gives 0. */
    public static int covert16to10(String hex) {
        if (hex == null || hex.isEmpty()) {
            return 0;
        }
        return (int) Long.parseLong(hex, 16);
    }

    /** Hex of text bytes to the text itself, read as UTF-8: "4f4b" gives "OK". */
    public static String deUnicode(String hex) {
        byte[] bytes = hexStringToBytes(hex);
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }
}
