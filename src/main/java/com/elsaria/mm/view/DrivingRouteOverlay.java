package com.elsaria.mm.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.ArrayList;
import java.util.List;

/**
 * A driving route on the map: start and end markers, and the camera fitted to the path's points.
 * The map keeps markers and the camera only, so the line itself and the step and traffic
 * styles are not drawn.
 */
public class DrivingRouteOverlay {
    private AMap mAMap;
    private List<LatLng> points = new ArrayList<>();

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end,
                               List<LatLonPoint> throughPoints) {
        mAMap = amap;
        points.add(new LatLng(start.getLatitude(), start.getLongitude()));
        // Path points sit between start and end, so index 0 is always the start and the last index
        // the end, which addToMap relies on.
        for (LatLonPoint p : path.getPolyline()) points.add(new LatLng(p.getLatitude(), p.getLongitude()));
        points.add(new LatLng(end.getLatitude(), end.getLongitude()));
    }

    public void setNodeIconVisibility(boolean visible) {
    }

    public void setIsColorfulline(boolean colorful) {
    }

    /** Single markers cannot be taken off the map; the caller clears the map first. */
    public void removeFromMap() {
    }

    public void addToMap() {
        mAMap.addMarker(new MarkerOptions().position(points.get(0)).title("起点"));
        mAMap.addMarker(new MarkerOptions().position(points.get(points.size() - 1)).title("终点"));
    }

    /** Centres the camera on the path with a zoom at which its larger span fits. */
    public void zoomToSpan() {
        // Each bound starts at the opposite extreme so that the first point sets all four.
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng p : points) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        // The 0.001-degree floor stops a single-point path from giving 360/0 and an infinite zoom.
        // Example: a span of 0.0225 degrees gives log2(360/0.0225) = log2(16000) ≈ 13.97.
        double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 0.001);
        float zoom = (float) (Math.log(360 / span) / Math.log(2));
        mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2), zoom, 0, 0)));
    }
}
