package com.valdetra.smartmeter.utils;

import java.nio.charset.StandardCharsets;

public class Utf8UnicodeUtil {
    /**
     * utf-8 转hex
     * @param utf
     */
    public static StringBuilder strToUTF8(String utf) {
        // Empty input yields null rather than an empty builder, so callers must check for null.
        if (StringUtils.isEmpty(utf)) {
            return null;
        }
        byte[] bt = utf.getBytes(StandardCharsets.UTF_8);
        return ByteHexUtil.byte2hex(bt);
    }

    /**
     * 16进制直接转换成为字符串(无需Unicode解码)
     */
    public static String toUtf8Str(String hexStr) {
        // Each two hex characters form one byte, so an odd-length input drops its last character;
        // "414243" gives three bytes that decode to "ABC".
        byte[] bs = new byte[hexStr.length() / 2];
        for (int i = 0; i < bs.length; i++) {
            try {
                // A pair that fails to parse is logged and its byte stays zero.
                bs[i] = (byte) (0xff & Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The parameter is reused for the result, so if decoding throws, the original hex
            // string is returned.
            hexStr = new String(bs, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hexStr;
    }

    /**
     * 字符串转换unicode
     */
    public static String stringToUnicode(String string) {

        StringBuilder unicode = new StringBuilder();

        for (int i = 0; i < string.length(); i++) {
            // toHexString gives one to four lowercase digits, so 'A' becomes "41" and is padded to
            // "0041"; each UTF-16 unit is escaped on its own.
            String hex = Integer.toHexString(string.charAt(i));
            // Pad with 0's
            while (hex.length() < 4) {
                hex = "0" + hex;
            }
            unicode.append("\\u").append(hex);

        }
        return unicode.toString();
    }


    /**
     * unicode 转换成字符串
     */
    public static String unicodeToString(String unicodeStr) {

        StringBuilder string = new StringBuilder();
        String[] hex = unicodeStr.split("\\\\u");

        for (int i = 1; i < hex.length; i++) {
            // Add append unicode int to String
            string.append((char) Integer.parseInt(hex[i], 16));
        }
        return string.toString();
    }

    /**
     * unicode 转换成字符串
     */
    public static String decodeUnicode(String utfString) {
        int len = utfString.length();
        StringBuffer sb = new StringBuffer(len);
        int i = 0;
        while (i < len) {
            char c = utfString.charAt(i++);
            if (c == '\\') {
                c = utfString.charAt(i++);
                if (c == 'u') {
                    int value = 0;
                    for (int j = 0; j < 4; j++) {
                        char tmp = utfString.charAt(i++);
                        switch (tmp) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + tmp - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + tmp - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + tmp - 'A';
                                break;
                            default:
                                throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                        }
                    }
                    sb.append((char) value);
                } else {
                    // Only t, r, n and f are translated; any other character after a backslash is
                    // kept and the backslash dropped.
                    if (c == 't') {
                        c = '\t';
                    } else if (c == 'r') {
                        c = '\r';
                    } else if (c == 'n') {
                        c = '\n';
                    } else if (c == 'f') {
                        c = '\f';
                    }
                    sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
