package com.amap.api.location;

// Stand-in for AMap's location options: the stand-in always answers one fix, so they are only
// kept.

public class AMapLocationClientOption {
    private AMapLocationMode mode;
    private boolean once;

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.once = once;
        return this;
    }
}
