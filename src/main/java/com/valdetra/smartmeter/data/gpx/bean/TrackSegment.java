/*
 * A mutable holder. points starts as an empty list, and GpxReader appends to it through getPoints,
 * so the list returned is the live one. setPoints swaps it for the caller's own list. The other
 * fields stay null or 0 until set.
 */
package com.valdetra.smartmeter.data.gpx.bean;

import java.util.ArrayList;

/**
 * One GPX track segment; a guide book also keeps its mileage (m), title and content here.
 */
public class TrackSegment {

    private ArrayList<TrackPoint> points = new ArrayList<>();
    private double mileage;
    private String title;
    private String content;

    public ArrayList<TrackPoint> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<TrackPoint> points) {
        this.points = points;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
