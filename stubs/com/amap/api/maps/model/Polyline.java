// Stand-in for the AMap SDK's Polyline: a line on the map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final AMap map;
    private final List<LatLng> points = new ArrayList<>();
    private final float width;
    private final int color;
    private final boolean dottedLine;
    private final BitmapDescriptor customTexture;
    private boolean removed;

    /** Made by AMap.addPolyline. */
    public Polyline(AMap map, PolylineOptions options) {
        this.map = map;
        points.addAll(options.points);
        width = options.width;
        color = options.color;
        dottedLine = options.dottedLine;
        customTexture = options.useTexture ? options.customTexture : null;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    /** A null list empties the line. */
    public void setPoints(List<LatLng> latLngs) {
        points.clear();
        if (latLngs != null) points.addAll(latLngs);
        map.changed();
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isDottedLine() {
        return dottedLine;
    }

    /** Stand-in's own: the texture when one is used, else null. */
    public BitmapDescriptor getCustomTexture() {
        return customTexture;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        map.removeOverlay(this);
    }
}
