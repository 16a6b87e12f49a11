package com.dratetix.passenger.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dratetix.passenger.R;
import com.dratetix.passenger.enums.CarType;

/**
 * 小车覆盖物: the car marker of one order on a map, its icon picked by the service type. While
 * locked (the default) the camera follows the car, or keeps the car and the end point in view
 * once an end point is set; a touch on the map unlocks it for a while (see MapUtil/NavigatUtil).
 */
public class CarOverlay {
    private Context mContext;
    private MapView mapView;
    private String serviceType;
    private Marker carMarker;
    private LatLng endPoi;
    private boolean lock = true;

    public CarOverlay(Context context, MapView mapView, String serviceType) {
        this.mContext = context;
        this.mapView = mapView;
        this.serviceType = serviceType;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setEndPoi(LatLng endPoi) {
        this.endPoi = endPoi;
    }

    public Marker getCarMarker() {
        return carMarker;
    }

    /**
     * 绘制小车
     *
     * @param latLng 车的位置
     * @param angle  车头方向, degrees clockwise from north
     */
    public void draw(AMap aMap, LatLng latLng, float angle) {
        if (aMap == null || latLng == null) {
            return;
        }
        // AMap turns markers counter-clockwise; designated drivers are drawn upright
        float rotate = isDaijia() ? 0 : (360 - angle) % 360;
        if (carMarker == null) {
            MarkerOptions options = new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 0.5f)
                    .setFlat(true)
                    .rotateAngle(rotate)
                    .icon(BitmapDescriptorFactory.fromResource(getCarIcon()));
            carMarker = aMap.addMarker(options);
        } else {
            carMarker.setPosition(latLng);
            carMarker.setRotateAngle(rotate);
        }
        if (lock) {
            if (endPoi != null) {
                LatLngBounds bounds = new LatLngBounds.Builder().include(latLng).include(endPoi).build();
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
            } else {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, aMap.getCameraPosition().zoom));
            }
        }
    }

    /**
     * Removes the car; the next draw makes it again.
     */
    public void reset() {
        if (carMarker != null) {
            carMarker.remove();
            carMarker = null;
        }
    }

    public void destroy() {
        reset();
        endPoi = null;
        mapView = null;
        mContext = null;
    }

    private boolean isDaijia() {
        return CarType.DAIJIA.getNameEn().equals(serviceType);
    }

    private int getCarIcon() {
        if ("CZC".equals(serviceType)) {
            return R.mipmap.ic_car_taxi;
        }
        if ("ZC".equals(serviceType)) {
            return R.mipmap.ic_car_zhuanche;
        }
        if ("JSJ".equals(serviceType)) {
            return R.mipmap.ic_car_jiesonng;
        }
        if (isDaijia()) {
            return R.mipmap.ic_car_daijia;
        }
        return R.mipmap.ic_car_kuaiche;
    }
}
