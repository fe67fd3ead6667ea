package com.amap.api.maps.model;

// Stand-in for AMap's marker: getOptions() returns the very options it was added with.

public final class Marker {
    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void setDraggable(boolean draggable) {
        options.draggable(draggable);
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
    }

    public MarkerOptions getOptions() {
        return options;
    }
}
