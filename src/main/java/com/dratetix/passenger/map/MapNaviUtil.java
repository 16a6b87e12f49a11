/*
 * Plans a single drive route between two points on the application-wide AMapNavi navigator and
 * reports the result through the onMapNaviAllPoints callback. initNavi stores the endpoints and
 * registers this object as a listener. The navigator's onInitNaviSuccess then calls calculate, and
 * the route callbacks hand back the path or a failure. Three flags hold the state: listening
 * (listener attached), inited (navigator reported ready for this registration) and calculating (a
 * request of ours is pending). finish clears all three and detaches before any result callback
 * runs, so an initNavi made from inside a callback registers afresh rather than being ignored.
 */
package com.dratetix.passenger.map;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线规划 without a map view: initNavi asks the shared AMapNavi for a drive route and hands
 * its points, length (m) and time (s) to onMapNaviAllPoints. Each request is answered once; the
 * listener is then taken off the navigator, so routes planned by others (NavigatUtil) on the same
 * navigator are not taken for ours. initNavi may be called again, also after destroy.
 */
public class MapNaviUtil implements AMapNaviListener {
    /**
     * Navigator this object last registered on; initNavi compares it with getInstance's result so
     * that a different instance gets a fresh registration.
     */
    private AMapNavi mAMapNavi;
    /**
     * Start and end lists each hold exactly one point, replaced on every initNavi;
     * onCalculateRouteSuccess compares entry 0 of each with the returned path.
     */
    private final List<NaviLatLng> sList = new ArrayList<>();
    private final List<NaviLatLng> eList = new ArrayList<>();
    private onMapNaviAllPoints onMapNaviAllPoints;
    /**
     * True while this object is added as a listener to mAMapNavi; destroy sets it false.
     */
    private boolean listening;
    /**
     * Set by the first onInitNaviSuccess after registration; lets a repeated initNavi on an
     * attached, ready navigator plan at once.
     */
    private boolean inited;
    /**
     * True from calculate until finish; route callbacks that arrive while it is false are ignored.
     */
    private boolean calculating;

    public MapNaviUtil() {
    }

    /**
     * Replaces the endpoints, then either registers and waits for onInitNaviSuccess, or plans at
     * once if already attached to the same ready navigator. If attached but not yet ready, only
     * the endpoints change and the pending onInitNaviSuccess plans with them. start and end must
     * not be null.
     */
    public void initNavi(Context context, LatLng start, LatLng end) {
        sList.clear();
        eList.clear();
        sList.add(new NaviLatLng(start.latitude, start.longitude));
        eList.add(new NaviLatLng(end.latitude, end.longitude));
        AMapNavi navi = AMapNavi.getInstance(context.getApplicationContext());
        // Registration starts over when getInstance returns a different navigator or the listener
        // was removed.
        if (navi != mAMapNavi || !listening) {
            // the route is asked for once the navigator reports it is ready
            mAMapNavi = navi;
            // Cleared so that the next onInitNaviSuccess triggers calculate even if an earlier
            // registration had already seen one.
            inited = false;
            listening = true;
            mAMapNavi.addAMapNaviListener(this);
        } else if (inited) {
            // Attached and ready: plan now rather than wait for onInitNaviSuccess, which only acts
            // while inited is false.
            calculate();
        }
    }

    /**
     * The listener may be null; every callback site checks for it.
     */
    public void setOnMapNaviAllPoints(onMapNaviAllPoints onMapNaviAllPoints) {
        this.onMapNaviAllPoints = onMapNaviAllPoints;
    }

    /**
     * Detaches only when attached and resets all flags, so later route events are ignored and the
     * next initNavi registers again. A second call removes nothing.
     */
    public void destroy() {
        if (mAMapNavi != null && listening) {
            mAMapNavi.removeAMapNaviListener(this);
        }
        listening = false;
        inited = false;
        calculating = false;
    }

    /**
     * Asks for a drive route from the stored start to the stored end with no waypoints; the answer
     * comes later through the route callbacks. A false return means no request was started, so it
     * is handled as an immediate failure.
     */
    private void calculate() {
        calculating = true;
        if (!mAMapNavi.calculateDriveRoute(sList, eList, null, 2)) {
            finish();
            if (onMapNaviAllPoints != null) {
                onMapNaviAllPoints.onNaviAllPointFailedCallBack();
            }
        }
    }

    /**
     * Ends the current request before the caller is told, so the object is already idle when any
     * callback runs.
     */
    private void finish() {
        calculating = false;
        destroy();
    }

    @Override
    public void onInitNaviSuccess() {
        // Only the first ready event after each registration plans; repeated events are ignored.
        if (!inited) {
            inited = true;
            calculate();
        }
    }

    @Override
    public void onInitNaviFailure() {
        // Ignored once detached, so a failure reported after destroy does not reach the caller.
        if (listening) {
            finish();
            if (onMapNaviAllPoints != null) {
                onMapNaviAllPoints.onNaviAllPointFailedCallBack();
            }
        }
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        // A finished route is ignored when no request of ours is pending.
        if (!calculating) {
            return;
        }
        AMapNaviPath path = mAMapNavi.getNaviPath();
        // A missing or empty path is passed on to the failure handler.
        if (path == null || path.getCoordList().isEmpty()) {
            onCalculateRouteFailure(aMapCalcRouteResult);
            return;
        }
        // a route planned for someone else on the shared navigator
        if (!sList.get(0).equals(path.getStartPoint()) || !eList.get(0).equals(path.getEndPoint())) {
            // Stays attached with calculating still set, waiting for the event of our own route.
            return;
        }
        finish();
        if (onMapNaviAllPoints != null) {
            // The caller gets a new list, so changing it does not touch the path's own coordinate
            // list.
            onMapNaviAllPoints.onNaviAllPointSucceedCallBack(new ArrayList<>(path.getCoordList()));
            // Length, time and the path's end point are reported after the points.
            onMapNaviAllPoints.onNaviAllLengthAndTimeLatLng(path.getAllLength(), path.getAllTime(), path.getEndPoint());
        }
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
        // Also reached from onCalculateRouteSuccess for an empty path; failures arriving while
        // nothing of ours is pending are dropped.
        if (!calculating) {
            return;
        }
        finish();
        if (onMapNaviAllPoints != null) {
            onMapNaviAllPoints.onNaviAllPointFailedCallBack();
        }
    }

    /**
     * The int-based route callbacks do nothing; results are read only from the AMapCalcRouteResult
     * overloads.
     */
    @Override
    public void onCalculateRouteSuccess(int[] ints) {
    }

    @Override
    public void onCalculateRouteFailure(int i) {
    }

    /**
     * This and the guidance, location and display callbacks below do nothing here.
     */
    @Override
    public void onStartNavi(int i) {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
    }

    @Override
    public void onGetNavigationText(int i, String s) {
    }

    @Override
    public void onGetNavigationText(String s) {
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
    }

    @Override
    public void onArrivedWayPoint(int i) {
    }

    @Override
    public void onGpsOpenStatus(boolean b) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo first, AMapNaviCameraInfo second, int i) {
    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {
    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {
    }

    @Override
    public void hideCross() {
    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {
    }

    @Override
    public void hideModeCross() {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
    }

    @Override
    public void hideLaneInfo() {
    }

    @Override
    public void notifyParallelRoad(int i) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
    }

    @Override
    public void onPlayRing(int i) {
    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {
    }

    @Override
    public void onGpsSignalWeak(boolean b) {
    }

    /**
     * 路线规划结果
     */
    public interface onMapNaviAllPoints {
        /**
         * Receives a new list copied from the path's coordinate list.
         */
        void onNaviAllPointSucceedCallBack(List<NaviLatLng> naviLatLngList);

        /**
         * Called when the navigator fails to initialize, the request cannot start, the path is
         * empty, or route calculation fails.
         */
        void onNaviAllPointFailedCallBack();

        /**
         * @param allLength 全程长度, metres
         * @param allTime   全程时间, seconds
         * @param end       终点
         */
        void onNaviAllLengthAndTimeLatLng(int allLength, int allTime, NaviLatLng end);
    }
}
