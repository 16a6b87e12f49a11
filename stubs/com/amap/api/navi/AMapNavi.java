// Stand-in for the AMap navigation SDK's AMapNavi (a singleton navigator). It is ready at once:
// every listener added hears onInitNaviSuccess. calculateDriveRoute routes in a straight line
// from the first start point through the way points to the first end point; its length is the
// great-circle distance and its time that length at 40 km/h. The answer (onCalculateRouteSuccess,
// both forms; getNaviPath then gives the route) comes on the main looper after a short delay, as
// a route server's would. Navigation itself (startNavi) moves nothing.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    /** Metres per second of the stand-in's routes (40 km/h). */
    public static final double SPEED = 40 / 3.6;
    static final long ROUTE_DELAY_MS = 300;
    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private AMapNaviPath naviPath;
    private boolean destroyed;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) instance = new AMapNavi();
        return instance;
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listener == null || listeners.contains(listener)) return;
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) listener.onInitNaviSuccess();
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public void setUseInnerVoice(boolean use) {
    }

    /** Strategy number for the given preferences; the stand-in routes the same way for all. */
    public int strategyConvert(boolean congestion, boolean avoidSpeed, boolean cost, boolean highway, boolean multipleRoute) {
        return congestion ? 12 : 10;
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        if (destroyed) return false;
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            post(null);
            return false;
        }
        List<NaviLatLng> points = new ArrayList<>();
        points.add(from.get(0));
        if (wayPoints != null) points.addAll(wayPoints);
        points.add(to.get(0));
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += distance(points.get(i - 1), points.get(i));
        }
        post(new AMapNaviPath(points, (int) Math.round(length), (int) Math.round(length / SPEED)));
        return true;
    }

    private void post(final AMapNaviPath path) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                if (path != null) naviPath = path;
                AMapCalcRouteResult result = new AMapCalcRouteResult(path != null ? 0 : 2, new int[]{12});
                for (AMapNaviListener l : new ArrayList<>(listeners)) {
                    if (!listeners.contains(l)) continue;
                    if (path != null) {
                        l.onCalculateRouteSuccess(new int[]{12});
                        l.onCalculateRouteSuccess(result);
                    } else {
                        l.onCalculateRouteFailure(2);
                        l.onCalculateRouteFailure(result);
                    }
                }
            }
        }, ROUTE_DELAY_MS);
    }

    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    public boolean startNavi(final int type) {
        if (naviPath == null) return false;
        for (final AMapNaviListener l : new ArrayList<>(listeners)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listeners.contains(l)) l.onStartNavi(type);
                }
            });
        }
        return true;
    }

    public void stopNavi() {
    }

    /** Drops the listeners; the next getInstance makes a fresh navigator. */
    public void destroy() {
        destroyed = true;
        listeners.clear();
        synchronized (AMapNavi.class) {
            if (instance == this) instance = null;
        }
    }

    private static double distance(NaviLatLng a, NaviLatLng b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
