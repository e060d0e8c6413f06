/*
 * Keeps the single active LocationManager registration in two static fields. requestLocation
 * registers a listener on GPS and, unless gpsOnly, on the network provider, then records the
 * manager and listener. stopRequestLocation removes exactly that pair. Both are synchronized on
 * the class, so a new request and a stop never interleave. getAddress is independent: a one-shot
 * reverse geocode.
 */
package com.valdetra.smartmeter.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;

/**
 * One location request at a time: a new request replaces the previous one, and stopRequestLocation
 * ends it. Callers check the location permission first.
 */
public class RequestGpsLocationUtil {

    /**
     * For callers that write the listener as an object; a lambda passes as a LocationListener.
     */
    public abstract static class OnGPSLocationImpl {
        /**
         * requestLocation adapts this with a method reference, so only this callback is ever
         * invoked.
         */
        public abstract void onLocationChanged(Location location);
    }

    /**
     * Both are null while no request is active. They are set together after registration and
     * cleared together in stopRequestLocation.
     */
    private static LocationManager sLocationManager;
    private static LocationListener sListener;

    public static void requestLocation(Context context, OnGPSLocationImpl listener) {
        // A null listener returns here without stopping the current request. The three-argument
        // form stops first even for a null listener.
        if (listener != null) {
            // Each call makes a new LocationListener, so only the copy kept in sListener can later
            // be removed.
            requestLocation(context, (LocationListener) listener::onLocationChanged);
        }
    }

    public static void requestLocation(Context context, LocationListener listener) {
        // Defaults to both providers.
        requestLocation(context, listener, false);
    }

    /**
     * Listens every second on the main thread, until stopRequestLocation: on GPS only when
     * gpsOnly (network fixes carry no speed or altitude), else also on the network provider;
     * disabled providers are skipped.
     */
    @SuppressLint("MissingPermission")
    public static synchronized void requestLocation(Context context, LocationListener listener, boolean gpsOnly) {
        // Stopping comes first, so even a call that returns early below leaves no earlier listener
        // registered.
        stopRequestLocation();
        // The application context keeps the stored manager from holding on to an Activity.
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || listener == null) {
            return;
        }
        try {
            String[] providers = gpsOnly ? new String[]{LocationManager.GPS_PROVIDER}
                    : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            for (String provider : providers) {
                // A provider that is off is skipped. Nothing registers on it later if the user
                // turns it on, until requestLocation is called again.
                if (manager.isProviderEnabled(provider)) {
                    // Minimum time 1000 ms and minimum distance 0 m: every fix is delivered, at
                    // most about once a second, on the main looper.
                    manager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
                }
            }
            // The pair is stored even when no provider was enabled, so stopRequestLocation always
            // has something consistent to clear.
            sLocationManager = manager;
            sListener = listener;
        } catch (SecurityException | IllegalArgumentException e) {
            LogUtil.e("--RequestGpsLocationUtil--no location: " + e.getMessage());
            // If the second provider fails, the first is already registered. removeUpdates takes
            // the listener off every provider, and the static fields stay null.
            manager.removeUpdates(listener);
        }
    }

    /**
     * Repeated calls are harmless: after the first, both fields are null and are only reset again.
     */
    public static synchronized void stopRequestLocation() {
        if (sLocationManager != null && sListener != null) {
            sLocationManager.removeUpdates(sListener);
        }
        sLocationManager = null;
        sListener = null;
    }

    /**
     * The place at a position through the phone's geocoder: the full address line when
     * fullAddress is true, else the city. Null when there is none; it may block, so call it off
     * the main thread where possible.
     */
    public static String getAddress(Context context, double latitude, double longitude, boolean fullAddress) {
        try {
            // Asks for one result, the closest match. An IOException when the geocoder is
            // unavailable, or an IllegalArgumentException for out-of-range coordinates, lands in
            // the catch below.
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            if (fullAddress) {
                return address.getAddressLine(0);
            }
            // The locality can be null for rural points, so the admin area is the fallback. If
            // both are null, null is returned.
            return address.getLocality() != null ? address.getLocality() : address.getAdminArea();
        } catch (Exception e) {
            LogUtil.e("--RequestGpsLocationUtil--no address: " + e.getMessage());
            return null;
        }
    }
}
