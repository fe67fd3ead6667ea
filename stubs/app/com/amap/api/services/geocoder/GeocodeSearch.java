package com.amap.api.services.geocoder;

// Replacement of AMap's geocoding service: reverse geocoding answers the province, city and
// district of the nearest place in the place data (empty farther than 100 km), on the main
// thread with code 1000.

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Place;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint p = query.point;
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(Place.near(p.getLatitude(), p.getLongitude())));
        final OnGeocodeSearchListener l = listener;
        Place.post(() -> l.onRegeocodeSearched(result, 1000));
    }
}
