package com.amap.api.maps;

// Stand-in for AMap's camera change: the camera position to move to.

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
