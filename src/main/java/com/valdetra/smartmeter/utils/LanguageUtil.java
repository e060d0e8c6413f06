/*
 * Answers locale questions from the first locale of the context's configuration. Without a context
 * it uses the process default locale. Both checks compare case-insensitively.
 */
package com.valdetra.smartmeter.utils;

import android.content.Context;

import java.util.Locale;

public class LanguageUtil {

    private static Locale getLocale(Context context) {
        // getLocales() lists locales in preference order, and index 0 is the one resources use.
        return context == null ? Locale.getDefault() : context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * True when the phone's region is mainland China.
     */
    public static boolean isChina(Context context) {
        // Only the country part is compared, so a zh_TW locale gives false here but true from
        // isZh.
        return "CN".equalsIgnoreCase(getLocale(context).getCountry());
    }

    /**
     * True when the phone's language is Chinese.
     */
    public static boolean isZh(Context context) {
        return "zh".equalsIgnoreCase(getLocale(context).getLanguage());
    }
}
