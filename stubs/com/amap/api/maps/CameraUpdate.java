// Stand-in for the AMap SDK's CameraUpdate: a camera change that AMap applies.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;        // null: keep the target
    final float zoom;           // NaN: keep the zoom
    final LatLngBounds bounds;  // non-null: fit these bounds
    final int padLeft, padRight, padTop, padBottom;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padLeft, int padRight, int padTop, int padBottom) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padLeft = padLeft;
        this.padRight = padRight;
        this.padTop = padTop;
        this.padBottom = padBottom;
    }
}
