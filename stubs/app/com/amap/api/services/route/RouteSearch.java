package com.amap.api.services.route;

// Replacement of AMap's route service: a driving route is the straight line between its ends
// (waypoints and avoid areas are not used), its distance the great-circle distance in metres;
// it answers on the main thread with code 1000.

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Place;

import java.util.List;

public class RouteSearch {
    public static final int DrivingDefault = 0;
    private OnRouteSearchListener listener;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    public static class FromAndTo {
        final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final LatLonPoint a = query.fromAndTo.from, b = query.fromAndTo.to;
        final DriveRouteResult result = new DriveRouteResult(a, b, new DrivePath(a, b,
                (float) Place.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude())));
        final OnRouteSearchListener l = listener;
        Place.post(() -> l.onDriveRouteSearched(result, 1000));
    }
}
