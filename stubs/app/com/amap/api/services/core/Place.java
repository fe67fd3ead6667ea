package com.amap.api.services.core;

// Part of the replacement of AMap's search service: the place data (places.tsv beside this file:
// a few dozen places in 济南市, 青岛市 and 淄博市 of 山东省), great-circle distances over it, and the
// hand-over of answers to the main thread. Not an AMap class.

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class Place {
    public static final List<Place> ALL = load();
    /** What reverse geocoding answers more than 100 km away from every place. */
    public static final Place NOWHERE = new Place("\t\t\t\t\t\t\t\t0\t0");
    public final String province, city, cityCode, district, adCode, name, street, number;
    public final double lat, lon;

    private Place(String line) {
        String[] f = line.split("\t");
        province = f[0];
        city = f[1];
        cityCode = f[2];
        district = f[3];
        adCode = f[4];
        name = f[5];
        street = f[6];
        number = f[7];
        lat = Double.parseDouble(f[8]);
        lon = Double.parseDouble(f[9]);
    }

    private static List<Place> load() {
        List<Place> list = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Place.class.getResourceAsStream("places.tsv"), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#")) list.add(new Place(line));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.sin(Math.toRadians(lat2 - lat1) / 2), dLon = Math.sin(Math.toRadians(lon2 - lon1) / 2);
        double a = dLat * dLat + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * dLon * dLon;
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    public double distance(LatLonPoint p) {
        return distance(lat, lon, p.getLatitude(), p.getLongitude());
    }

    /** Reverse geocoding: the nearest place, or NOWHERE. */
    public static Place near(double lat, double lon) {
        Place best = NOWHERE;
        double min = 100000;
        for (Place p : ALL) {
            double d = distance(lat, lon, p.lat, p.lon);
            if (d <= min) {
                min = d;
                best = p;
            }
        }
        return best;
    }

    /** True for an empty city or one naming this place's city, with or without "市". */
    public boolean inCity(String c) {
        return c == null || c.isEmpty() || city.startsWith(c.replace("市", ""));
    }

    public boolean matches(String keyword) {
        return keyword == null || (city + district + name + street + number).contains(keyword);
    }

    public LatLonPoint point() {
        return new LatLonPoint(lat, lon);
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
