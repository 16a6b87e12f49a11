// Stand-in for the AMap SDK's Marker: a point on the map with an icon and an info window.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotateAngle;
    final boolean flat;
    final float anchorU, anchorV;
    private View infoWindow;
    private boolean infoWindowShown;
    private boolean removed;

    /** Made by AMap.addMarker. */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        rotateAngle = options.rotateAngle;
        flat = options.flat;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.changed();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        map.changed();
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    /** Asks the map's InfoWindowAdapter for the window, as the SDK does. */
    public void showInfoWindow() {
        if (removed) return;
        infoWindow = map.makeInfoWindow(this);
        infoWindowShown = true;
        map.changed();
    }

    public void hideInfoWindow() {
        infoWindow = null;
        infoWindowShown = false;
        map.changed();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Stand-in's own: the view the adapter gave for the shown info window, or null. */
    public View getInfoWindow() {
        return infoWindow;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        infoWindowShown = false;
        infoWindow = null;
        map.removeOverlay(this);
    }
}
