package com.amap.api.services.core;

// Part of the replacement of AMap's search service: one place found by a POI search.

public class PoiItem {
    private final Place place;

    public PoiItem(Place place) {
        this.place = place;
    }

    public LatLonPoint getLatLonPoint() {
        return place.point();
    }

    public String getProvinceName() {
        return place.province;
    }

    public String getCityName() {
        return place.city;
    }

    /** The street address. */
    public String getSnippet() {
        return place.street + place.number;
    }

    public String getTitle() {
        return place.name;
    }
}
