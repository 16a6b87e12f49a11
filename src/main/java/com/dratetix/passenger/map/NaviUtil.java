/*
 * Static helper giving the initial great-circle bearing from one navigation point to another.
 */
package com.dratetix.passenger.map;

import com.amap.api.navi.model.NaviLatLng;

/**
 * 导航工具
 */
public class NaviUtil {

    /**
     * Heading from one point to another, in degrees clockwise from north (0 to 360).
     */
    public static float getRotate(NaviLatLng from, NaviLatLng to) {
        // A missing point yields 0, which reads the same as due north.
        if (from == null || to == null) {
            return 0;
        }
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        double degrees = Math.toDegrees(Math.atan2(y, x));
        // atan2 gives -180 to 180; adding 360 and taking the remainder maps, for example, -90 to
        // 270.
        return (float) ((degrees + 360) % 360);
    }
}
