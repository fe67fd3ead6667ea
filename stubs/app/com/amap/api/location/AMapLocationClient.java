package com.amap.api.location;

// Stand-in for AMap's location device: startLocation delivers one fix, read from the system
// property amap.location ("lat,lon"; default 泉城广场, 济南), to the listener on the main thread;
// its address fields come from the search replacement's reverse geocoding.

import android.content.Context;

import com.amap.api.services.core.Place;

public class AMapLocationClient {
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    /**
     * Gives one fix whatever the option says; AMap keeps locating unless set to once.
     */
    public void startLocation() {
        String[] ll = System.getProperty("amap.location", "36.6620,117.0190").split(",");
        final AMapLocation location = new AMapLocation(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
        final AMapLocationListener l = listener;
        Place.post(() -> l.onLocationChanged(location));
    }

    /** The one fix is already on its way; nothing else runs. */
    public void stopLocation() {
    }
}
