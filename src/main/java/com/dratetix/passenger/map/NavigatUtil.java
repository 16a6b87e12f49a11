/*
 * Plans a single driving route between two points with the AMap navigation engine, draws it with
 * custom traffic textures, and shows a car overlay at the start that faces along the route. init
 * stores the endpoints, prepares the map and registers this object as the navigation listener.
 * When the engine reports it is ready, onInitNaviSuccess requests the route, and
 * onCalculateRouteSuccess draws it and starts navigation. A handler shared by these steps lets the
 * car overlay unlock while the user touches the map and lock again afterwards; destroy and
 * onDestroy tear down the engine, overlays and map.
 */
package com.dratetix.passenger.map;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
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
import com.amap.api.navi.model.RouteOverlayOptions;
import com.amap.api.navi.view.RouteOverLay;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.dratetix.passenger.R;
import com.dratetix.passenger.util.RxTimerUtil;
import com.dratetix.passenger.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NavigatUtil implements AMapNaviListener {
    /**
     * What codes for the handler messages that lock or unlock the car overlay.
     */
    private static final int MESSAGE_CAR_LOCK = 0;
    private static final int MESSAGE_CAR_UNLOCK = 1;
    private AMapNaviLocation location;
    /**
     * Start and end lists passed to calculateDriveRoute; init appends one point to each and
     * destroy clears them.
     */
    protected final List<NaviLatLng> sList = new ArrayList<>();
    protected final List<NaviLatLng> eList = new ArrayList<>();
    private Context mContext;
    protected AMapNavi mAMapNavi;
    protected NaviLatLng mStartLatlng;
    protected NaviLatLng mEndLatlng;
    RouteOverLay routeOverLay;
    private AMap aMap;
    /**
     * Chooses which icon marks the route's end point in onCalculateRouteSuccess.
     */
    private int type;//type==0起点容器，==1终点
    private MapView mAMapNaviView;
    private boolean isFirst = true;
    private Marker startMarker;
    private Marker endMarker;
    /**
     * A no-argument Handler is bound to the looper of the thread that builds this object, so lock
     * changes and the delayed setup in init run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_CAR_LOCK:
                    // carOverlay is only created by the delayed task in init, so a message can
                    // arrive before it exists; the null check covers that.
                    if (carOverlay != null) {
                        carOverlay.setLock(true);
                    }
                    break;

                case MESSAGE_CAR_UNLOCK:
                    if (carOverlay != null) {
                        carOverlay.setLock(false);
                    }
                    break;
            }
        }
    };

    public NavigatUtil(Context mContext) {
        this.mContext = mContext;
    }

    CarOverlay carOverlay;
    private int roadIndex;

    /**
     * Markers from earlier drawStartPointIcon or drawEndPointIcon calls are removed but the fields
     * keep their old references. This must run before drawStartPointIcon, drawEndPointIcon or any
     * route callback, because it sets aMap and mAMapNaviView.
     */
    public void init(MapView naviView, LatLng start, LatLng end, final String serviceProject, int type) {
        mStartLatlng = new NaviLatLng(start.latitude, start.longitude);
        mEndLatlng = new NaviLatLng(end.latitude, end.longitude);
        if (startMarker != null) {

            startMarker.remove();
        }

        if (endMarker != null) {

            endMarker.remove();
        }
        this.type = type;
        sList.add(mStartLatlng);
        eList.add(mEndLatlng);
        mAMapNaviView = naviView;//初始化地图

        aMap = mAMapNaviView.getMap();
        aMap.setTrafficEnabled(false);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        // Centres the camera on the start at zoom level 14 right away; the delayed task below sets
        // the same zoom again after recentring.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(start.latitude,
                start.longitude), 14));
        // The navigation engine comes from getInstance with the application context, and this
        // object is added as a listener, so route results come back through the callback methods
        // below.
        mAMapNavi = AMapNavi.getInstance(mContext.getApplicationContext());//初始化导航
        mAMapNavi.addAMapNaviListener(this);
        mAMapNavi.setUseInnerVoice(false);

        // Recentring and creating the car overlay wait 100 ms on the handler. Until then
        // carOverlay is null.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                aMap.setPointToCenter(mAMapNaviView.getWidth() / 2, mAMapNaviView.getHeight() / 2);
                aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
                //设置小车覆盖物
                carOverlay = new CarOverlay(mContext, mAMapNaviView, serviceProject);
            }
        }, 100);
        onStart();
    }

    private void onStart() {
        // Each touch unlocks the car and moves the re-lock 3 seconds past the latest touch. For
        // touches at 0 s and 1 s, the first lock message is removed, so the car locks again at 4
        // s.
        mAMapNaviView.getMap().setOnMapTouchListener(motionEvent -> {
            //触摸地图时解锁小车，3秒后重新锁定
            mHandler.sendEmptyMessage(MESSAGE_CAR_UNLOCK);
            mHandler.removeMessages(MESSAGE_CAR_LOCK);
            mHandler.sendEmptyMessageDelayed(MESSAGE_CAR_LOCK, 3000);
        });
    }

    /**
     * Stops and destroys the engine, clears the map and both point lists, and drops routeOverLay
     * so the next successful route builds a fresh overlay. Unlike onDestroy, it does not clear
     * handler messages, the car overlay or the map view.
     */
    public void destroy() {
        mAMapNavi.stopNavi();
        mAMapNavi.destroy();
        aMap.clear();
        sList.clear();
        eList.clear();
        if (routeOverLay != null) {
            routeOverLay.removeFromMap();
            routeOverLay.destroy();
            routeOverLay = null;
        }

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onCalculateRouteFailure(int i) {
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {
    }

    /**
     * The route overlay is built and styled only on the first success; later successes only hand
     * it the new path and add it to the map again.
     */
    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

        AMapNaviPath naviPath = mAMapNavi.getNaviPath();
        if (naviPath != null) {
            if (routeOverLay == null) {
                // 将路线显示到地图上
                routeOverLay = new RouteOverLay(mAMapNaviView.getMap(), naviPath,
                        mContext);
                BitmapDescriptor smoothTexture = BitmapDescriptorFactory.fromResource(R.drawable.custtexture_green);
                BitmapDescriptor unknownTexture = BitmapDescriptorFactory.fromResource(R.drawable.custtexture_no);

                //路线图片
                BitmapDescriptor slowTexture = BitmapDescriptorFactory.fromResource(R.drawable.custtexture_slow);
                BitmapDescriptor jamTexture = BitmapDescriptorFactory.fromResource(R.drawable.custtexture_bad);
                BitmapDescriptor veryJamTexture = BitmapDescriptorFactory.fromResource(R.drawable.custtexture_grayred);


                BitmapDescriptor start_icon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_begin);
                BitmapDescriptor endIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icn_zhongdian);


                RouteOverlayOptions routeOverlayOptions = new RouteOverlayOptions();
                routeOverlayOptions.setSmoothTraffic(smoothTexture.getBitmap());
                routeOverlayOptions.setUnknownTraffic(unknownTexture.getBitmap());
                routeOverlayOptions.setSlowTraffic(slowTexture.getBitmap());
                routeOverlayOptions.setJamTraffic(jamTexture.getBitmap());
                routeOverlayOptions.setVeryJamTraffic(veryJamTexture.getBitmap());
                // Both branches hide the overlay's start marker. With type 0 the route's end point
                // uses the begin icon, and with any other type it uses the destination icon.
                if (type == 0) {
                    routeOverLay.showStartMarker(false);
                    routeOverLay.setEndPointBitmap(start_icon.getBitmap());
                } else {
                    routeOverLay.showStartMarker(false);
                    routeOverLay.setEndPointBitmap(endIcon.getBitmap());
                }
                routeOverLay.setRouteOverlayOptions(routeOverlayOptions);
            }

            if (routeOverLay != null) {
                routeOverLay.setAMapNaviPath(naviPath);
                routeOverLay.addToMap();
            }

            // The car's heading is the bearing from the stored start to the second coordinate of
            // the planned path, so the car faces along the first stretch of the route.
            float rotate = NaviUtil.getRotate(mStartLatlng, naviPath.getCoordList().get(1));
            if (mStartLatlng != null) {
                carOverlay.reset();
                // The car is reset and then drawn at the start position with that heading, and the
                // path's end point is given to it when there is one.
                carOverlay.draw(mAMapNaviView.getMap(), new LatLng(mStartLatlng.getLatitude(), mStartLatlng.getLongitude()), rotate);

                if (naviPath.getEndPoint() != null) {
                    LatLng end = new LatLng(naviPath.getEndPoint().getLatitude(), naviPath.getEndPoint().getLongitude());
                    carOverlay.setEndPoi(end);
                }
            }
        }
        // Navigation starts after every successful calculation, whether or not a path was
        // returned.
        mAMapNavi.startNavi(1);
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onInitNaviFailure() {
        // Shows the callback's name as the toast text.
        ToastUtil.showToast(mContext, "onInitNaviFailure");
    }

    @Override
    public void onInitNaviSuccess() {
        // 2 is kept as the strategy if strategyConvert throws. Otherwise strategyConvert builds it
        // from five flags, of which only the first is set.
        int strategy = 2;
        try {
            // 躲避拥堵，单路径
            strategy = mAMapNavi.strategyConvert(true, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Route calculation starts only once the engine reports it is ready; the result arrives in
        // onCalculateRouteSuccess or onCalculateRouteFailure.
        mAMapNavi.calculateDriveRoute(sList, eList, null, strategy);
    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {
        int currentSpeed = naviinfo.getCurrentSpeed();//实时速度
        int pathRetainDistance = naviinfo.getPathRetainDistance();//剩余距离
        long pathRetainTime = naviinfo.getPathRetainTime();//剩余时间
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String distance = decimalFormat.format(naviinfo.getPathRetainDistance() / 1000f);
        String time = String.format("%02d", (pathRetainTime / 60));
    }

    /*
    绘制路口箭头
     */
    public void drawArrow(NaviInfo navi_info) {
        try {
            // roadIndex holds the last step that got an arrow, so the arrow is redrawn only when
            // the current step changes. It starts at 0, so nothing is drawn while the step is
            // still 0.
            if (roadIndex != navi_info.getCurStep()) {
                List<NaviLatLng> arrowPoints = routeOverLay.getArrowPoints(navi_info.getCurStep());
                if (routeOverLay != null && arrowPoints != null && arrowPoints.size() > 0) {
                    // 进入路口箭头覆盖
                    routeOverLay.drawArrow(arrowPoints);
                    // Sets a z-index of -10 on the route overlay after the arrow is drawn.
                    routeOverLay.setZindex(-10);
                    roadIndex = navi_info.getCurStep();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void onPlayRing(int type) {


    }

    @Override
    public void onReCalculateRouteForTrafficJam() {


    }

    @Override
    public void onReCalculateRouteForYaw() {


    }

    @Override
    public void onStartNavi(int arg0) {

    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    // 路口放大图
    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {


    }

    @Override
    public void hideCross() {
    }

    // 车道信息
    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] background,
                             byte[] frontColor) {

    }

    // 车道信息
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
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo2, int i) {

    }

    public void onDestroy() {
        // Removes pending lock and unlock messages and the delayed setup task first, so none of
        // them runs against overlays that are destroyed below.
        mHandler.removeCallbacksAndMessages(null);
        mAMapNavi.stopNavi();
        mAMapNavi.destroy();
        if (carOverlay != null) {
            carOverlay.destroy();
        }
        if (routeOverLay != null) {
            routeOverLay.removeFromMap();
            routeOverLay.destroy();
        }
        if (mAMapNaviView != null) {
            // Also ends the map view's lifecycle and cancels the shared RxTimerUtil timer, which
            // destroy leaves alone.
            mAMapNaviView.onDestroy();
        }
        RxTimerUtil.cancel();
    }

    @Override
    public void onGpsSignalWeak(boolean b) {
    }

    /**
     * Needs aMap from init. It replaces any earlier start marker, so at most one marker added here
     * is on the map at a time.
     */
    public void drawStartPointIcon(LatLng latLng) {
        if (startMarker != null) {
            startMarker.remove();
        }
        MarkerOptions startoptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_begin));

        startMarker = aMap.addMarker(startoptions);
    }

    /**
     * Works like drawStartPointIcon but uses the destination icon and the endMarker field.
     */
    public void drawEndPointIcon(LatLng latLng) {
        if (endMarker != null) {
            endMarker.remove();
        }
        MarkerOptions endOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icn_zhongdian));

        endMarker = aMap.addMarker(endOptions);
    }


}
