// Stand-in for the AMap SDK's AMap, the map controller behind a MapView. It keeps its markers,
// lines, areas and camera; camera moves apply at once and are told to the camera listener
// (onCameraChange, then onCameraChangeFinish); drags and taps on the MapView pan the camera and
// tell the touch and click listeners. Nothing is fetched: there are no tiles.
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Every camera change goes through resolve, which turns a target and zoom, or a bounds fit, into a
 * position with zoom clamped to 3 to 20, and then through setCamera, which stores it, asks the
 * MapView to redraw and tells the listener. Markers, lines and areas live in the package-visible
 * lists that MapView draws, and the overlays call back through removeOverlay and changed. The
 * own-position feed is active only while it is enabled and a source is set.
 */
public final class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    final List<Polygon> polygons = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private int centerX = -1, centerY = -1;
    private int mapType = MAP_TYPE_NORMAL;
    private MyLocationStyle myLocationStyle;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean locationActive;
    Location myLocation;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMapTouchListener mapTouchListener;
    private InfoWindowAdapter infoWindowAdapter;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            changed();
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Ignores its argument: no traffic layer is drawn, unlike AMap, which shows live traffic when
     * it is enabled.
     */
    public void setTrafficEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * The style is kept but never read, so MapView always draws the own-position dot the same way,
     * whatever the style says.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(resolve(update), true);
    }

    /** No animation: the move is applied at once, as moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The screen point the camera target shows at (by default the view's centre). */
    public void setPointToCenter(int x, int y) {
        centerX = x;
        centerY = y;
        changed();
    }

    public Projection getProjection() {
        return new Projection(camera.target, camera.zoom, centerX(), centerY());
    }

    private int centerX() {
        return centerX >= 0 ? centerX : mapView.getWidth() / 2;
    }

    private int centerY() {
        return centerY >= 0 ? centerY : mapView.getHeight() / 2;
    }

    private CameraPosition resolve(CameraUpdate u) {
        LatLng target = camera.target;
        float zoom = camera.zoom;
        if (u.bounds != null) {
            LatLngBounds b = u.bounds;
            double midLat = (b.southwest.latitude + b.northeast.latitude) / 2;
            double midLon = (b.southwest.longitude + b.northeast.longitude) / 2;
            double dLon = b.northeast.longitude - b.southwest.longitude;
            double dLat = (b.northeast.latitude - b.southwest.latitude) / Math.cos(Math.toRadians(midLat));
            int w = mapView.getWidth(), h = mapView.getHeight();
            if (w <= 0 || h <= 0) {
                // not laid out yet: the map will fill the screen
                w = mapView.getResources().getDisplayMetrics().widthPixels;
                h = mapView.getResources().getDisplayMetrics().heightPixels;
            }
            double aw = Math.max(1, w - u.padLeft - u.padRight);
            double ah = Math.max(1, h - u.padTop - u.padBottom);
            double span = Math.max(dLon / aw, dLat / ah); // degrees per pixel needed
            if (span > 0) zoom = (float) (Math.log(360 / (256 * span)) / Math.log(2));
            zoom = clamp(zoom);
            // the bounds' centre goes to the centre of the padded rectangle
            double perDeg = Projection.pixelsPerDegree(zoom);
            double offX = (centerX >= 0 ? centerX : w / 2) - (u.padLeft + aw / 2);
            double offY = (centerY >= 0 ? centerY : h / 2) - (u.padTop + ah / 2);
            target = new LatLng(midLat - offY * Math.cos(Math.toRadians(midLat)) / perDeg, midLon + offX / perDeg);
        } else {
            if (u.target != null) target = u.target;
            if (!Float.isNaN(u.zoom)) zoom = u.zoom;
        }
        // Every move resets tilt and bearing to 0, whereas AMap keeps them unless the update
        // changes them.
        return new CameraPosition(target, clamp(zoom), 0, 0);
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private void setCamera(CameraPosition position, boolean finished) {
        camera = position;
        changed();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
            if (finished) cameraChangeListener.onCameraChangeFinish(position);
        }
    }

    // ---- overlays

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        changed();
        return polygon;
    }

    /** Removes every marker, line and area (the own-position dot stays). */
    public void clear() {
        for (Marker m : new ArrayList<>(markers)) m.remove();
        for (Polyline p : new ArrayList<>(polylines)) p.remove();
        for (Polygon p : new ArrayList<>(polygons)) p.remove();
    }

    /**
     * Returns every added marker, including those off screen, while AMap returns only the markers
     * in the visible area.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    /** Stand-in's own: the lines on the map. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Stand-in's own, for the overlays: forget a removed one. */
    public void removeOverlay(Object overlay) {
        markers.remove(overlay);
        polylines.remove(overlay);
        polygons.remove(overlay);
        changed();
    }

    /** Stand-in's own, for Marker.showInfoWindow: the adapter's view for the marker. */
    public View makeInfoWindow(Marker marker) {
        if (infoWindowAdapter == null) return null;
        View view = infoWindowAdapter.getInfoWindow(marker);
        return view != null ? view : infoWindowAdapter.getInfoContents(marker);
    }

    /** Stand-in's own, for the overlays: something to show changed. */
    public void changed() {
        mapView.postInvalidate();
    }

    // ---- own position

    public void setLocationSource(LocationSource source) {
        if (locationActive && locationSource != null) {
            locationSource.deactivate();
            locationActive = false;
        }
        locationSource = source;
        updateLocationSource();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationSource();
    }

    private void updateLocationSource() {
        if (myLocationEnabled && locationSource != null && !locationActive) {
            locationActive = true;
            locationSource.activate(locationListener);
        } else if (!myLocationEnabled && locationActive) {
            locationActive = false;
            locationSource.deactivate();
        }
    }

    void destroy() {
        myLocationEnabled = false;
        updateLocationSource();
    }

    // ---- listeners and touch

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** From MapView: a drag pans the camera, a tap is a map click. */
    void onTouch(MotionEvent ev) {
        if (mapTouchListener != null) mapTouchListener.onTouch(ev);
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > 8) dragging = true;
                if (dragging) {
                    Point c = new Point(centerX() + Math.round(lastX - x), centerY() + Math.round(lastY - y));
                    setCamera(new CameraPosition(getProjection().fromScreenLocation(c), camera.zoom, 0, 0), false);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setCamera(camera, true);
                } else if (mapClickListener != null) {
                    mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
                }
                dragging = false;
                break;
            default:
                break;
        }
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
