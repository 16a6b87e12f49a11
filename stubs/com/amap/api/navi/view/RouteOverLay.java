// Stand-in for the AMap navigation SDK's RouteOverLay: draws a route on an AMap as one line with
// start/end markers. A stand-in route is straight, so it has no turn arrows.
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.RouteOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {
    private final AMap aMap;
    private AMapNaviPath path;
    private RouteOverlayOptions options;
    private boolean showStartMarker = true;
    private Bitmap endBitmap;
    private Polyline line, arrow;
    private Marker startMarker, endMarker;
    private int zIndex;

    public RouteOverLay(AMap aMap, AMapNaviPath path, Context context) {
        this.aMap = aMap;
        this.path = path;
    }

    public void showStartMarker(boolean show) {
        showStartMarker = show;
    }

    public void setEndPointBitmap(Bitmap bitmap) {
        endBitmap = bitmap;
    }

    public void setRouteOverlayOptions(RouteOverlayOptions options) {
        this.options = options;
    }

    public void setAMapNaviPath(AMapNaviPath path) {
        this.path = path;
    }

    /**
     * Stored but never applied to the line, arrow or markers here, while the SDK uses it to set
     * the overlay's drawing order.
     */
    public void setZindex(int zIndex) {
        this.zIndex = zIndex;
    }

    /** Replaces what this overlay drew before. */
    public void addToMap() {
        removeFromMap();
        if (path == null || path.getCoordList().size() < 2) return;
        // Draws the whole route as one line in one colour, or in the smooth-traffic texture if one
        // is set; the SDK instead colours each segment by its traffic status.
        PolylineOptions lineOptions = new PolylineOptions().addAll(toLatLngs(path.getCoordList())).width(30).color(0xFF2E9BF0);
        if (options != null && options.getSmoothTraffic() != null) {
            lineOptions.setCustomTexture(BitmapDescriptorFactory.fromBitmap(options.getSmoothTraffic())).setUseTexture(true);
        }
        line = aMap.addPolyline(lineOptions);
        if (showStartMarker) startMarker = aMap.addMarker(marker(path.getStartPoint(), null));
        endMarker = aMap.addMarker(marker(path.getEndPoint(), endBitmap));
    }

    public void removeFromMap() {
        if (line != null) line.remove();
        if (arrow != null) arrow.remove();
        if (startMarker != null) startMarker.remove();
        if (endMarker != null) endMarker.remove();
        line = arrow = null;
        startMarker = endMarker = null;
    }

    public void destroy() {
        removeFromMap();
        path = null;
    }

    /** The turn arrow's points at a step: none on a straight route. */
    public List<NaviLatLng> getArrowPoints(int step) {
        // This stub returns an empty list for every step, so drawArrow then draws nothing; the SDK
        // returns the arrow points for the given step.
        return new ArrayList<>();
    }

    public void drawArrow(List<NaviLatLng> points) {
        if (arrow != null) arrow.remove();
        arrow = null;
        if (points != null && points.size() >= 2) {
            arrow = aMap.addPolyline(new PolylineOptions().addAll(toLatLngs(points)).width(20).color(0xFFFFFFFF));
        }
    }

    private static MarkerOptions marker(NaviLatLng point, Bitmap bitmap) {
        MarkerOptions options = new MarkerOptions().position(new LatLng(point.getLatitude(), point.getLongitude()));
        if (bitmap != null) options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        return options;
    }

    private static List<LatLng> toLatLngs(List<NaviLatLng> points) {
        List<LatLng> list = new ArrayList<>();
        for (NaviLatLng p : points) list.add(new LatLng(p.getLatitude(), p.getLongitude()));
        return list;
    }
}
