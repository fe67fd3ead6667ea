package com.amap.api.services.help;

// Part of the replacement of AMap's input tips: one place offered for the typed text.

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Place;

public class Tip {
    private final Place place;

    Tip(Place place) {
        this.place = place;
    }

    public LatLonPoint getPoint() {
        return place.point();
    }

    /** Province, city and district, e.g. 山东省济南市历下区. */
    public String getDistrict() {
        return place.province + place.city + place.district;
    }

    public String getAddress() {
        return place.street + place.number;
    }

    public String getName() {
        return place.name;
    }
}
