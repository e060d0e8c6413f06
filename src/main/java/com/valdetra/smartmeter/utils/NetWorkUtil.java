/*
 * Reports whether the phone is online from the capabilities of the network ConnectivityManager
 * currently treats as active.
 */
package com.valdetra.smartmeter.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class NetWorkUtil {

    /**
     * True when the active network offers internet access.
     */
    public static boolean isNetworkOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // With no active network the capabilities come back null, which the next line counts as
        // offline.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        // Only INTERNET is checked, not VALIDATED, so a network that declares internet access
        // counts as online.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
