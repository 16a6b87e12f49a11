// Stand-in for the AMap navigation SDK's RouteOverlayOptions (traffic textures of a route line).
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class RouteOverlayOptions {
    private Bitmap smoothTraffic, slowTraffic, jamTraffic, veryJamTraffic;

    public void setSmoothTraffic(Bitmap bitmap) {
        smoothTraffic = bitmap;
    }

    public Bitmap getSmoothTraffic() {
        return smoothTraffic;
    }

    /**
     * Ignores the bitmap in this stub, while the SDK keeps it as the texture for segments of
     * unknown traffic.
     */
    public void setUnknownTraffic(Bitmap bitmap) {
    }

    public void setSlowTraffic(Bitmap bitmap) {
        slowTraffic = bitmap;
    }

    public void setJamTraffic(Bitmap bitmap) {
        jamTraffic = bitmap;
    }

    public void setVeryJamTraffic(Bitmap bitmap) {
        veryJamTraffic = bitmap;
    }
}
