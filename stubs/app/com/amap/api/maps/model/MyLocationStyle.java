package com.amap.api.maps.model;

// Stand-in for AMap's "my location" dot style: the values are only kept.

public class MyLocationStyle {
    public static final int LOCATION_TYPE_LOCATE = 1;
    private int type;
    private long interval;
    private boolean show = true;

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.show = show;
        return this;
    }
}
