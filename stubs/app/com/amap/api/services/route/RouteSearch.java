package com.amap.api.services.route;

// Replacement of AMap's route service: a driving route is the straight line from its start
// through its passed-by points to its end (avoid areas are not used), its distance the sum of the
// great-circle distances in metres; it answers on the main thread with code 1000.

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Place;

import java.util.ArrayList;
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
        final List<LatLonPoint> passedBy;

        /**
         * The mode, the avoid polygons and the avoid road are all dropped here, whereas AMap uses
         * the mode to choose its driving strategy among road routes.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedBy = passedByPoints;
        }
    }

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final LatLonPoint a = query.fromAndTo.from, b = query.fromAndTo.to;
        List<LatLonPoint> line = new ArrayList<>();
        line.add(a);
        if (query.passedBy != null) line.addAll(query.passedBy);
        line.add(b);
        double distance = 0;
        for (int i = 1; i < line.size(); i++) {
            LatLonPoint p = line.get(i - 1), q = line.get(i);
            distance += Place.distance(p.getLatitude(), p.getLongitude(), q.getLatitude(), q.getLongitude());
        }
        final DriveRouteResult result = new DriveRouteResult(a, b, new DrivePath(line, (float) distance));
        final OnRouteSearchListener l = listener;
        Place.post(() -> l.onDriveRouteSearched(result, 1000));
    }
}
