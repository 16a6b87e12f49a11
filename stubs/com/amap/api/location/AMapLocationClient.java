// Stand-in for the AMap location SDK's AMapLocationClient: a device that reports, on the main
// looper, the position set here (setPosition; by default the app's default position), at once on
// startLocation and then every option interval (only once with onceLocation). Each fix carries
// the city, district, adcode, address and POI name of the nearest place in the search stand-in.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.services.core.Places;

public class AMapLocationClient {
    /** The position every client reports; settable (e.g. by tests). */
    public static volatile double latitude = 39.13192;
    public static volatile double longitude = 117.21095;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            AMapLocation location = makeLocation();
            if (listener != null) listener.onLocationChanged(location);
            if (option.isOnceLocation()) {
                started = false;
            } else if (started) {
                handler.postDelayed(this, Math.max(1000, option.getInterval()));
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public static void setPosition(double lat, double lon) {
        latitude = lat;
        longitude = lon;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(tick);
        started = true;
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
    }

    private AMapLocation makeLocation() {
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        if (option.isNeedAddress()) {
            Places.Place p = Places.nearest(latitude, longitude);
            location.setProvince(p.province());
            location.setCity(p.city);
            location.setDistrict(p.district);
            location.setAdCode(p.adcode);
            location.setCityCode(p.citycode);
            location.setAddress(p.province() + (p.city.equals(p.province()) ? "" : p.city) + p.district + p.address + p.name);
            location.setPoiName(p.name);
        }
        return location;
    }
}
