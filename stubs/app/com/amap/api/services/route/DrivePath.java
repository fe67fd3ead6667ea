package com.amap.api.services.route;

// Part of the replacement of AMap's route service: a straight driving path and its length in
// metres.

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.List;

public class DrivePath {
    private final List<LatLonPoint> polyline;
    private final float distance;

    DrivePath(LatLonPoint from, LatLonPoint to, float distance) {
        this.polyline = Arrays.asList(from, to);
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
