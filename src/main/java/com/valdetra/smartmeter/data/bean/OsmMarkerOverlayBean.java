/*
 * A mutable holder for one marker's position in degrees and its icon. Coordinates default to 0.0,
 * which is a valid point, so an unset marker cannot be told apart from one at 0,0.
 */
package com.valdetra.smartmeter.data.bean;

import android.graphics.drawable.Drawable;

/**
 * A marker on the osmdroid map; a null drawable keeps the overlay's default marker.
 */
public class OsmMarkerOverlayBean {

    private double latitude;
    private double longitude;
    private Drawable drawable;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
