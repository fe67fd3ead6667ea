package com.amap.api.services.geocoder;

// Part of the replacement of AMap's geocoding service: a reverse-geocoding answer.

public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
