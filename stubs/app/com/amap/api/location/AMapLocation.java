package com.amap.api.location;

// Stand-in for AMap's location fix: the point given, with the address of the nearest place in the
// search replacement's place data (empty fields farther than 100 km from every place).

import android.location.Location;

import com.amap.api.services.core.Place;

public class AMapLocation extends Location {
    private final Place place;

    AMapLocation(double latitude, double longitude) {
        super("lbs");
        setLatitude(latitude);
        setLongitude(longitude);
        setAccuracy(10);
        setTime(System.currentTimeMillis());
        place = Place.near(latitude, longitude);
    }

    /**
     * Always 0 (success) in this stub. AMap gives a nonzero code when locating fails.
     */
    public int getErrorCode() {
        return 0;
    }

    public String getErrorInfo() {
        return "success";
    }

    /** 1: a GPS fix. */
    public int getLocationType() {
        // Always 1, whatever produced the point.
        return 1;
    }

    public String getAddress() {
        return place.province + place.city + place.district + place.street + place.number;
    }

    public String getCountry() {
        return place == Place.NOWHERE ? "" : "中国";
    }

    public String getProvince() {
        return place.province;
    }

    public String getCity() {
        return place.city;
    }

    public String getDistrict() {
        return place.district;
    }

    public String getStreet() {
        return place.street;
    }

    public String getStreetNum() {
        return place.number;
    }

    public String getCityCode() {
        return place.cityCode;
    }

    public String getAdCode() {
        return place.adCode;
    }

    public String getAoiName() {
        return place.name;
    }

    public String getBuildingId() {
        return "";
    }

    public String getFloor() {
        return "";
    }

    public String getPoiName() {
        return place.name;
    }
}
