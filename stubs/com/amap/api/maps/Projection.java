// Stand-in for the AMap SDK's Projection: screen points <-> map points, linear around the camera
// target (Web-Mercator scale at the target: 256 * 2^zoom pixels per 360 degrees of longitude).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final LatLng target;
    private final double pxPerDegLon;
    private final double pxPerDegLat;
    private final int centerX, centerY;

    Projection(LatLng target, float zoom, int centerX, int centerY) {
        this.target = target;
        this.centerX = centerX;
        this.centerY = centerY;
        pxPerDegLon = pixelsPerDegree(zoom);
        pxPerDegLat = pxPerDegLon / Math.cos(Math.toRadians(target.latitude));
    }

    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360;
    }

    public Point toScreenLocation(LatLng latLng) {
        int x = (int) Math.round(centerX + (latLng.longitude - target.longitude) * pxPerDegLon);
        int y = (int) Math.round(centerY - (latLng.latitude - target.latitude) * pxPerDegLat);
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - centerY) / pxPerDegLat,
                target.longitude + (point.x - centerX) / pxPerDegLon);
    }
}
