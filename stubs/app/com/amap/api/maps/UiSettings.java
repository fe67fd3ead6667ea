/*
 * The settings are only stored. In AMap they show or hide the map's controls.
 */
package com.amap.api.maps;

// Stand-in for AMap's map UI settings: the values are only kept.

public class UiSettings {
    private boolean zoomControls = true, compass, myLocationButton;
    private int logoBottomMargin;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setLogoBottomMargin(int margin) {
        logoBottomMargin = margin;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
