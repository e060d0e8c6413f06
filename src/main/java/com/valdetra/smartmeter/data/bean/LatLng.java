/*
 * An immutable point: both values are set once in the constructor and only read after. They are
 * held as float, which keeps about seven significant digits.
 */
package com.valdetra.smartmeter.data.bean;

/**
 * A latitude/longitude pair in degrees, as the planar route view draws it.
 */
public class LatLng {

    private final float lat;
    private final float lng;

    public LatLng(float lat, float lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public float getLat() {
        return lat;
    }

    public float getLng() {
        return lng;
    }
}
