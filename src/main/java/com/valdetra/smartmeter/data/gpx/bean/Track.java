/*
 * A mutable container that GpxReader fills by adding segments. The list starts empty; setSegments
 * swaps in the caller's own list, which addTrackSegment then appends to.
 */
package com.valdetra.smartmeter.data.gpx.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One GPX track: its segments in file order.
 */
public class Track {

    private List<TrackSegment> segments = new ArrayList<>();

    public List<TrackSegment> getSegments() {
        return segments;
    }

    public void setSegments(List<TrackSegment> segments) {
        this.segments = segments;
    }

    public void addTrackSegment(TrackSegment segment) {
        segments.add(segment);
    }
}
