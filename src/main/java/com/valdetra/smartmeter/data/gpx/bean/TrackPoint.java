/*
 * A data holder for one point, built by GpxReader through the full constructor or field by field
 * through the setters. Coordinates are in degrees. Elevation and time are objects, so they can
 * hold null for absence, while the int readings use 0 for it.
 */
package com.valdetra.smartmeter.data.gpx.bean;

import java.util.Date;

/**
 * One GPX track point. A null elevation or time is left out of the written file; heart rate,
 * cadence and power of 0 mean "no reading".
 */
public class TrackPoint {

    /**
     * Stays 0 until setId; the constructor does not set it.
     */
    private int id;
    private double latitude;
    private double longitude;
    private Double elevation;
    private Date time;
    /** The time as text, e.g. "2024-05-01T10:00:00.000Z" as read from a GPX file. */
    private String dateTime;
    /**
     * Whole degrees as rounded by GpxReader; a missing reading also gives 0.
     */
    private int temperature;
    private int hrm;
    private int cadence;
    private int power;
    private float mileage;

    public TrackPoint() {
    }

    /**
     * Leaves id and mileage at 0.
     */
    public TrackPoint(double latitude, double longitude, Double elevation, Date time, String dateTime,
                      int temperature, int hrm, int cadence, int power) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.elevation = elevation;
        this.time = time;
        this.dateTime = dateTime;
        this.temperature = temperature;
        this.hrm = hrm;
        this.cadence = cadence;
        this.power = power;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public Double getElevation() {
        return elevation;
    }

    public void setElevation(Double elevation) {
        this.elevation = elevation;
    }

    public Date getTime() {
        return time;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getHrm() {
        return hrm;
    }

    public int getCadence() {
        return cadence;
    }

    public int getPower() {
        return power;
    }

    public float getMileage() {
        return mileage;
    }
}
