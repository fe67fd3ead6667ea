package com.amap.api.services.geocoder;

// Part of the replacement of AMap's geocoding service: the region of a reverse-geocoded point.

import com.amap.api.services.core.Place;

public class RegeocodeAddress {
    private final Place place;

    RegeocodeAddress(Place place) {
        this.place = place;
    }

    public String getCity() {
        return place.city;
    }

    public String getDistrict() {
        return place.district;
    }
}
