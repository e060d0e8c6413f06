/*
 * Measures the ground distance between two GPX track points with Android's
 * Location.distanceBetween.
 */
package com.valdetra.smartmeter.utils;

import android.location.Location;

import com.valdetra.smartmeter.data.gpx.bean.TrackPoint;

public class LatlngDistanceUtil {

    /**
     * Distance in metres between two track points on the WGS84 ellipsoid.
     */
    public static double distanceTo(TrackPoint a, TrackPoint b) {
        // distanceBetween writes the distance into results[0], and it writes bearings only into
        // longer arrays, so one slot is enough.
        float[] results = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), results);
        return results[0];
    }
}
