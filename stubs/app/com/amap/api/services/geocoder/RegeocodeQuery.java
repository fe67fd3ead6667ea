package com.amap.api.services.geocoder;

// Part of the replacement of AMap's geocoding service: the point to reverse-geocode.

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;

    /**
     * Radius and coordinate type are dropped here. AMap uses them to bound and read the search.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
