/*
 * Wraps one AMap map view for the passenger screens: it sets up the camera, the location dot and
 * listeners, and draws markers, routes, polygons and a live car overlay on that single map. Camera
 * and click events flow into asynchronous reverse-geocode queries. Their results are turned into a
 * short address and handed to the registered onGeocodeSearchListener. Markers and polylines are
 * kept in fields so each redraw removes the previous one. init must run first because every
 * drawing method uses aMap, and clear nulls aMap and mapView, so nothing may be drawn after it.
 */
package com.dratetix.passenger.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.enums.CarType;
import com.dratetix.passenger.map.douglas.DouglasUtils;
import com.dratetix.passenger.model.CarModel;
import com.dratetix.passenger.view.WaitingTimeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 高德地图初始化工具类
 */
public class MapUtil implements LocationSource, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.InfoWindowAdapter {

    private final String TAG = getClass().getSimpleName();
    public MapView mapView = null;
    public AMap aMap = null;
    private MyLocationStyle myLocationStyle;
    private BitmapDescriptor bitmapDescriptor = null;
    private Context mContext;
    private LocationSource.OnLocationChangedListener onLocationChangedListener;
    private onMapMoveListener onMapMoveListener;
    private onMapClickListener onMapClickListener;
    /**
     * Doubles as the reference zoom for camera events: a camera change at this zoom counts as a
     * pan, and any other zoom only updates this value (see onCameraChangeFinish).
     */
    private float mCurrentZoom = 18;
    private GeocodeSearch geocoderSearch;
    private onGeocodeSearchListener onGeocodeSearchListener;
    private Marker startMarker;
    private Marker endMarker;
    private Polyline polyline;
    private Polyline dottedPolyline;
    /**
     * The single bouncing pick-up/drop-off marker shared by all jumpPoint variants; each new one
     * replaces it, and running animations stop once it no longer matches their own marker.
     */
    private Marker marker;
    /**
     * Result of the last polygon check in jumpPointPolygon or jumpPointPolygonList, read back
     * through isCan().
     */
    private boolean isCan;
    private Marker waitingMarker;
    /**
     * Text that getInfoWindow shows in the waiting info window; set by waitingPointMarker before
     * the window is shown.
     */
    private String markInfo;
    private TextView tv_minute;
    private TextView tv_distance;
    private Marker carMarker;
    public Marker mCarMarker;
    private Polyline mMovePolyline;
    CarOverlay carOverlay;
    private List<Marker> nearCarMarkers;

    /**
     * Trail of points collected by drawPolyline; compressed whenever it reaches 100 entries.
     */
    private ArrayList<LatLng> latLngs = new ArrayList<>();

    private static final int MESSAGE_CAR_LOCK = 0;
    private static final int MESSAGE_CAR_UNLOCK = 1;

    /**
     * Drives the car-follow lock of carOverlay; touch handling in onStart posts these messages,
     * and the handler is bound to the looper of the thread that creates this object.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_CAR_LOCK:
                    if(carOverlay!=null) {
                        carOverlay.setLock(true);
                    }
                    break;

                case MESSAGE_CAR_UNLOCK:
                    if(carOverlay!=null) {
                        carOverlay.setLock(false);
                    }
                    break;
            }
        }
    };

    private WaitingTimeView waitingTimeView;
    /**
     * Chooses the info-window layout in getInfoWindow: 0 gives the waiting layout, and 1, set once
     * by drawCarPoint, gives the driver distance/minute layout from then on.
     */
    private int tag;

    /**
     * 初始化
     */
    public void init(MapView mapView, Context context) {
        // mContext is kept for later inflation in waitingPointMarker and getInfoWindow, and for
        // the car overlay.
        mContext = context;
        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.location_icon_blue);
        this.mapView = mapView;
        aMap = mapView.getMap();
        // Traffic display follows the cached preference; setTrafficEnabled re-reads it after the
        // user toggles it.
        aMap.setTrafficEnabled(AppCache.getTrafficEnabled(TFApplication.mContext)); // 设置路况显示
        aMap.getUiSettings().setZoomControlsEnabled(false);    // 设置地图默认的缩放按钮是否显示，默认显示；
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(5000);
        myLocationStyle.myLocationIcon(bitmapDescriptor);
        geocoderSearch = new GeocodeSearch(context);
        myLocationStyle.myLocationType(5);
        // 自定义精度范围的圆形填充颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 255, 218, 185));
        // 设置圆形的边框粗细
        myLocationStyle.strokeWidth(0);
        aMap.setMyLocationStyle(myLocationStyle);
        com.dratetix.passenger.model.LatLng location = AppCache.getLocation(context);
        // Starts at the last cached location at zoom 17, then the zoomTo call below moves to
        // mCurrentZoom (18), so the map opens at the cached spot at that zoom.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLat(), location.getLng()), 17);
        aMap.moveCamera(cameraUpdate);

        // This object becomes the location source; AMap hands it a listener through activate,
        // which outside code fetches with getOnLocationChangedListener to push fixes.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapClickListener(this);
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(mCurrentZoom));
        // One listener serves both forward and reverse geocoding, and every outcome reaches the UI
        // only through onGeocodeSearchListener.
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                if (onGeocodeSearchListener != null) {
                    // 1000 is the only result code treated as success here; any other code sends a
                    // null position and a placeholder text so the UI shows that the pick-up place
                    // is still loading.
                    if (rCode == 1000) {
                        if (result != null && result.getGeocodeAddressList() != null
                                && result.getGeocodeAddressList().size() > 0) {
                            // Only the first candidate is used: the camera moves there at zoom 14,
                            // and a reverse geocode is started whose result arrives in
                            // onRegeocodeSearched below.
                            GeocodeAddress address = result.getGeocodeAddressList().get(0);
                            double latitude = address.getLatLonPoint().getLatitude();
                            double longitude = address.getLatLonPoint().getLongitude();
                            LatLng latLng = new LatLng(latitude, longitude);
                            selectLocation(latLng);
                            getAddress(latitude, longitude);
                        }
                    } else {
                        onGeocodeSearchListener.onGeoAddressListener(null, "", "", "正在获取上车地点");
                    }
                }
            }
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Failed or empty reverse geocodes are dropped silently, so the listener keeps its
                // last address.
                if (rCode != 1000 || result == null || result.getRegeocodeAddress() == null) {
                    return;
                }
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                String province = regeocodeAddress.getProvince();
                String city = regeocodeAddress.getCity();
                String district = regeocodeAddress.getDistrict();
                String street = regeocodeAddress.getStreetNumber().getStreet();
                String number = regeocodeAddress.getStreetNumber().getNumber();
                String address = regeocodeAddress.getFormatAddress();
                String name = regeocodeAddress.getTownship();
                // Shortens the formatted address by cutting out province, city, district and
                // township. For example, with a formatted address of province P, city C, district
                // D, township T, street S, number 5 and building B, only "B" is left after the
                // steps below.
                address = address.replace(province, "");
                address = address.replace(city, "");
                address = address.replace(district, "");
                address = address.replace(name, "");
                // Checked before the street is removed: the house number is only stripped when
                // something was left after cutting the region parts, so a bare street-and-number
                // address keeps its number.
                boolean hasAddress = !TextUtils.isEmpty(address);
                address = address.replace(street, "");
                if (hasAddress)
                    address = address.replace(number, "");
                if (onGeocodeSearchListener != null) {
                    // The position reported is the one that was queried, not a point from the
                    // result, so it matches the camera target or clicked point that started the
                    // query.
                    double latitude = result.getRegeocodeQuery().getPoint().getLatitude();
                    double longitude = result.getRegeocodeQuery().getPoint().getLongitude();
                    LatLng latLng = new LatLng(latitude, longitude);
                    onGeocodeSearchListener.onGeoAddressListener(latLng, result.getRegeocodeAddress().getCity(), result.getRegeocodeAddress().getDistrict(), address);
                }
            }
        });
    }

    /**
     * 打开/关闭路况
     */
    public void setTrafficEnabled(){
        aMap.setTrafficEnabled(AppCache.getTrafficEnabled(TFApplication.mContext));
    }
    /**
     * 乘客端绘制车辆
     */
    public void drawNearByCar(Activity activity,List<CarModel> dataList,String type){
        // Earlier nearby-car markers are removed first, so each call shows exactly the given list.
        if(nearCarMarkers!=null){
            for (Marker m:nearCarMarkers) {
                m.remove();
            }
        }
        nearCarMarkers = new ArrayList<>();

        for (CarModel carModel:dataList) {
            Random r = new Random();
            // Nearby cars get a random heading from 0 to 359 degrees, except the designated-driver
            // type, which is reset to 0 below; a type matching no branch keeps the layout's
            // default image.
            int rotateAngle = r.nextInt(360);
            View view = activity.getLayoutInflater().inflate(R.layout.layout_car, null);
            ImageView imageView = view.findViewById(R.id.im_car_pic);
            if(type.equals("CZC")){
                imageView.setImageResource(R.mipmap.ic_car_taxi);
            }
            if(type.equals("KC")){
                imageView.setImageResource(R.mipmap.ic_car_kuaiche);
            }
            if(type.equals("ZC")){
                imageView.setImageResource(R.mipmap.ic_car_zhuanche);
            }
            if(type.equals("JSJ")){
                imageView.setImageResource(R.mipmap.ic_car_jiesonng);
            }
            if(type.equals(CarType.DAIJIA.getNameEn())){
                imageView.setImageResource(R.mipmap.ic_car_daijia);
                rotateAngle = 0;
            }
            MarkerOptions options = new MarkerOptions()
                    .rotateAngle(rotateAngle)
                    .position(new LatLng(carModel.getLocation().get(1), carModel.getLocation().get(0)))
                    .icon(BitmapDescriptorFactory.fromView(view));
            Marker m = aMap.addMarker(options);
            nearCarMarkers.add(m);
        }
    }

    /**
     * Draws one car marker with the given heading, replacing the previous one kept in carMarker;
     * type selects the icon the same way as in drawNearByCar.
     */
    public void drawCarLocation(Context context, LatLng latLng, float rotateAngle, String type){
        if(carMarker!=null){
            carMarker.remove();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.layout_car, null);
        ImageView imageView = view.findViewById(R.id.im_car_pic);
        if(type.equals("CZC")){
            imageView.setImageResource(R.mipmap.ic_car_taxi);
        }
        if(type.equals("KC")){
            imageView.setImageResource(R.mipmap.ic_car_kuaiche);
        }
        if(type.equals("ZC")){
            imageView.setImageResource(R.mipmap.ic_car_zhuanche);
        }
        if(type.equals("JSJ")){
            imageView.setImageResource(R.mipmap.ic_car_jiesonng);
        }
        if(type.equals(CarType.DAIJIA.getNameEn())){
            imageView.setImageResource(R.mipmap.ic_car_daijia);
            rotateAngle = 0;
        }
        MarkerOptions options = new MarkerOptions()
                .rotateAngle(rotateAngle)
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromView(view));
        carMarker = aMap.addMarker(options);
    }


    public void onPause() {
        if (mapView != null)
            mapView.onPause();
    }

    public void onResume() {
        if (mapView != null)
            mapView.onResume();
    }

    /**
     * Call when the hosting screen is destroyed. It clears all overlays and destroys the map view,
     * and afterwards aMap and mapView are null, so no drawing method may be called again without a
     * new init.
     */
    public void clear() {
        if (aMap != null) {
            aMap.clear();
            aMap = null;
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        if (carOverlay != null) {
            carOverlay.destroy();
        }
    }

    /**
     * 设置起点Mark信息
     * @param mContext
     * @param latLng
     * @param reson
     */
    public void setStartMarkInfo(Context mContext, LatLng latLng, SpannableString reson){
        if (startMarker != null) {
            startMarker.remove();
        }
        View view = getMyView(mContext);
        TextView tvToast = view.findViewById(R.id.tv_toast);
        tvToast.setText(reson);
        ImageView imgLocationIcon = view.findViewById(R.id.img_location_icon);
        imgLocationIcon.setImageResource(R.mipmap.icon_begin);
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromView(view));
        startMarker = aMap.addMarker(options);
    }

    /**
     * 跳动的点
     *
     * @param markInfo 标记文字信息
     */
    public void jumpPoint(Context mContext, LatLng markerLatlng, String markInfo) {
        if (marker != null) {
            marker.remove();
        }
        // An empty or null text falls back to the default pick-up hint. Any exception while
        // building the marker is swallowed, so no marker appears in that case.
        if (TextUtils.isEmpty(markInfo))
            markInfo = "在这里上车";
        try {
            View view = getMyView(mContext);
            TextView tvToast = view.findViewById(R.id.tv_toast);
            tvToast.setText(markInfo);
            jumpPointInit(markerLatlng, view);
        } catch (Exception e) {
        }
    }

    /**
     * 跳动的点
     *
     * @param mContext
     * @param markerLatlng 点的坐标
     * @param reson        标记文字信息
     */
    public void jumpPoint(Context mContext, LatLng markerLatlng, SpannableString reson) {
        if (marker != null) {
            marker.remove();
        }
        View view = getMyView(mContext);
        TextView tvToast = view.findViewById(R.id.tv_toast);
        tvToast.setText(reson);
        jumpPointInit(markerLatlng, view);
    }

    /**
     * 跳动的点
     *
     * @param latLng
     * @param view
     */
    private void jumpPointInit(LatLng latLng, View view) {
        // Adds the marker at its final place, then computes a start point 40 screen pixels above
        // it. A frame loop then moves the marker from there back down with a bounce.
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromView(view));
        marker = aMap.addMarker(options);
        final Marker animMarker = marker;
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        final LatLng markerLatlng = marker.getPosition();
        Point startPoint = proj.toScreenLocation(markerLatlng);
        startPoint.offset(0, -40);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1000;
        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // A newer jumpPoint call replaces the marker field; this check stops the old loop
                // so it does not move the new marker.
                if (animMarker != marker) {
                    return;
                }
                long elapsed = SystemClock.uptimeMillis() - start;
                // t follows a bounce curve over 1000 ms. At t = 0 the marker sits 40 px above its
                // target, at t = 1 it is on the target, and values between blend the two positions
                // linearly. A new frame is posted every 16 ms while t is below 1.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * markerLatlng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * markerLatlng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * 等待中的点
     *
     * @param markerLatlng 点的坐标
     * @param reson        标记文字信息
     */
    public void waitingPointMarker(LatLng markerLatlng, String reson,String type) {
        if (waitingMarker != null) {
            waitingMarker.remove();
        }

            // The type parameter is not read; the text is shown in the marker view and also kept
            // in markInfo for the info window.
            View myView = LayoutInflater.from(mContext).inflate(R.layout.layout_waiting_marker, null);
            if (!TextUtils.isEmpty(reson)) {
                TextView tvToast = myView.findViewById(R.id.tv_toast);
                tvToast.setText(reson);
            }
            markInfo = reson;
            MarkerOptions options = new MarkerOptions()
                    .position(markerLatlng)
                    .period(10)
                    .icon(BitmapDescriptorFactory.fromView(myView));
            waitingMarker = aMap.addMarker(options);
            // The camera recentres on the waiting point at the current reference zoom, so the next
            // camera-finish event counts as a pan.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(markerLatlng, mCurrentZoom);
            aMap.moveCamera(cameraUpdate);
            // The adapter must be set before showInfoWindow, because showing the window calls
            // getInfoWindow, which builds the waiting layout from markInfo and starts the timer
            // view.
            aMap.setInfoWindowAdapter(this);
            waitingMarker.showInfoWindow();

    }

    /**
     * 等待中的点
     *
     * @param markerLatlng 点的坐标
     * @param reson        标记文字信息
     */
    public void waitingPointMarker(LatLng markerLatlng, String reson) {
        waitingPointMarker(markerLatlng,reson,"");
    }
    /**
     * 等待中的点删除
     */
    public void waitingPointMarkerRemove() {
        // Unlike hideWaitingMarker, this does not stop the waiting timer view or hide the info
        // window first.
        if (waitingMarker != null) {
            waitingMarker.remove();
        }

    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view;
        // The text views found here are cached so drawCarPoint can update distance and minutes on
        // later calls without rebuilding the window.
        if(tag==1){
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_driver_msg, null);
            tv_distance = view.findViewById(R.id.tv_distance);
            tv_minute = view.findViewById(R.id.tv_minute);
        }else {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_waiting, null);
            if (!TextUtils.isEmpty(markInfo)) {
                TextView tvToast = view.findViewById(R.id.tv_toast);
                tvToast.setText(markInfo);
            }
            waitingTimeView = view.findViewById(R.id.view_waiting_time);
            // The timer started here is stopped only in hideWaitingMarker.
            waitingTimeView.start();
        }
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here leaves the whole window to getInfoWindow.
        return null;
    }

    /**
     * The Context must be an Activity; any other Context fails the cast with a ClassCastException.
     */
    protected View getMyView(Context mContext) {
        Activity activity = ((Activity) mContext);
        View view = activity.getLayoutInflater().inflate(R.layout.marker, null);
        return view;
    }

    /**
     * 跳转到当前位置
     */
    public void showMapLocation(LatLng latLng) {
        // Keeps the current reference zoom, so moving here is treated as a pan by the camera
        // listeners.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, mCurrentZoom);
        aMap.moveCamera(cameraUpdate);
    }


    /**
     * 跳转到选择的位置
     */
    public void selectLocation(LatLng latLng) {
        // Zoom 14 differs from mCurrentZoom in most cases, so the finish event of this move
        // usually only records the new zoom and starts no reverse geocode.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 14);
        aMap.moveCamera(cameraUpdate);
    }


    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        this.onLocationChangedListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        // After this the getter returns null, so callers pushing locations must check for null.
        onLocationChangedListener = null;
    }

    public LocationSource.OnLocationChangedListener getOnLocationChangedListener(){
        return onLocationChangedListener;
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Only pans at the reference zoom are forwarded; changes during a pinch or zoom at another
        // level are ignored here.
        if (mCurrentZoom == cameraPosition.zoom) {
            if (onMapMoveListener != null) {
                onMapMoveListener.onMapMoveChange(cameraPosition);
            }
        }
    }

    /**
     * 地图移动结束
     *
     * @param cameraPosition
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // If the zoom changed, the new zoom is only recorded and no geocode runs. For example, at
        // 18 a pinch to 16 only sets mCurrentZoom to 16; the next pan at 16 notifies the listener
        // and reverse-geocodes the new centre within a 500 m radius.
        if (mCurrentZoom == cameraPosition.zoom) {
            if (onMapMoveListener != null) {
                onMapMoveListener.onMapMoveFinish(cameraPosition);
            }
            LatLng latLng = cameraPosition.target;
            LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(query);
        } else {
            mCurrentZoom = cameraPosition.zoom;
        }
    }

    /**
     * Draws the service area as a translucent filled polygon and animates the camera to fit all
     * its vertices with 100 px padding; earlier polygons are not removed.
     */
    public void setPolygon(List<com.dratetix.passenger.model.LatLng> latLngs){
        PolygonOptions options = new PolygonOptions();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        for (com.dratetix.passenger.model.LatLng latLng: latLngs) {
            options.add(new LatLng(latLng.getLat(), latLng.getLng()));
            boundsBuilder.include(new LatLng(latLng.getLat(), latLng.getLng()));
        }

        options.strokeColor(Color.argb(255, 1, 192, 166));
        options.strokeWidth(10);
        options.fillColor(Color.argb(50, 1, 192, 166));
        aMap.addPolygon(options);
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100));
    }

    /**
     * 绘制线路
     *
     * @param pointList   点坐标集合
     * @param kctype      为1时不绘制起点图标
     */
    public void drawLine(List<NaviLatLng> pointList ,int kctype,boolean draw,int offset) {
        // aMap.clear removes every overlay, including markers and the move polyline. Those two
        // fields are reset so addCarMaker and addCarMovePolyLine create fresh objects instead of
        // using removed ones.
        if (polyline != null)
            polyline.remove();
        if (aMap != null) {
            aMap.clear();
            mCarMarker = null;
            mMovePolyline = null;
        }
        PolylineOptions options = new PolylineOptions();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // With fewer than two points the map is only cleared and nothing is drawn or moved.
        if (pointList != null && pointList.size() >= 2) {
            for (NaviLatLng latLng : pointList) {
                options.add(new LatLng(latLng.getLatitude(), latLng.getLongitude()));
                boundsBuilder.include(new LatLng(latLng.getLatitude(), latLng.getLongitude()));
            }
            if(kctype!=1){
                drawStartPointIcon(new LatLng(pointList.get(0).getLatitude(), pointList.get(0).getLongitude()));
            }
            drawEndPointIcon(new LatLng(pointList.get(pointList.size()-1).getLatitude(),pointList.get(pointList.size()-1).getLongitude()));


            options.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.map_alr_night));// 图标
            options.setUseTexture(true);// 使用纹理贴图
            options.width(DensityUtil.dp2px(16));
            options.useGradient(true);// 设置实现分段颜色效果
            // When draw is false the start/end markers and the camera fit still happen, but no
            // route line is added.
            if(draw) {
                polyline = aMap.addPolyline(options);
            }
            // Pads 200 px on left, top and right, and offset + 50 px at the bottom, so a bottom
            // panel of offset pixels does not cover the route; for example, offset 300 gives 350
            // px bottom padding.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(boundsBuilder.build(), 200, 200,200, offset + 50));

        }
    }


    /**
     * 清除线路
     */
    public void clearPolyLine() {
        if (polyline != null) {
            polyline.remove();
        }
        if (carOverlay != null) {
            // The overlay reference is only dropped here, not destroyed, so its car marker stays
            // on the map until the map is cleared.
            carOverlay = null;
        }

        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
    }

    /**
     * 绘制虚线
     *
     * @param start   起点
     * @param end     终点
     */
    public void drawDottedLine(LatLng start,LatLng end) {
        // Only the previous dotted line is removed; the solid route and markers stay.
        if (dottedPolyline != null)
            dottedPolyline.remove();

        PolylineOptions options = new PolylineOptions();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

            options.add(start);
            options.add(end);
            boundsBuilder.include(start);
            boundsBuilder.include(end);

            options.color(Color.argb(255, 1, 192, 166));
            options.width(DensityUtil.dp2px(2));
            options.useGradient(true);
            options.setDottedLine(true);//设置是否虚线
        dottedPolyline = aMap.addPolyline(options);
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 200));
    }



    public Polyline getDottedPolyline(){
        return dottedPolyline;
    }

    public Marker getCarMarker(){
        return carMarker;
    }

    /**
     * 绘制开始坐标点
     */
    public void drawStartPointIcon(LatLng latLng) {
        if (startMarker != null) {
            startMarker.remove();
        }
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_begin));
        // When the map has been cleared by clear(), no marker is added and startMarker keeps its
        // old, removed reference.
        if (aMap != null)
            startMarker = aMap.addMarker(options);
    }

    /**
     * 绘制结束点
     */
    public void drawEndPointIcon(LatLng latLng) {
        // The previous end marker is not removed here; in drawLine the earlier map clear is what
        // removes it.
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icn_zhongdian));
        endMarker = aMap.addMarker(options);
    }

    /**
     * 判断点是否在多边形内部
     *
     * @param point：要判断的点
     * @param pts：多边形的顶点
     * @return 点在多边形内返回true, 否则返回false
     */
    private boolean PtInPolygon(LatLng point, List<LatLng> pts) {
        // Ray casting: counts the polygon edges crossed by a ray from the point toward larger
        // latitude; an odd count means inside. An empty list gives 0 crossings and so false.
        int intersectCount = 0;//交叉点数量
        int i = 0;
        while (i < pts.size()) {
            LatLng p1 = pts.get(i);
            i++;
            // The modulo closes the polygon by pairing the last vertex with the first.
            LatLng p2 = pts.get(i % pts.size());
            // 跳过经度相同的边以及经度范围不覆盖该点的边
            if (p1.longitude == p2.longitude
                    || point.longitude < Math.min(p1.longitude, p2.longitude)
                    || point.longitude >= Math.max(p1.longitude, p2.longitude)) {
                continue;
            }
            //射线穿过算法
            double xinters = (point.longitude - p1.longitude) * (p2.latitude - p1.latitude)
                    / (p2.longitude - p1.longitude) + p1.latitude;
            if (xinters > point.latitude) {
                intersectCount++;
            }
        }
        //奇数在多边形内，偶数在多边形外
        return intersectCount % 2 == 1;
    }

    /**
     * 跳动的点
     *
     * @param latLng   点的坐标
     * @param ployline 多边形的顶点
     * @param type     0:上车点  1：下车点
     */
    public void jumpPointPolygon(Context mContext, LatLng latLng, List<LatLng> ployline, int type) {
        if (marker != null) {
            marker.remove();
        }
        View view = getMyView(mContext);
        TextView tvToast = view.findViewById(R.id.tv_toast);
        // With no polygon given, any point is accepted, and the marker text then reads as a
        // settable pick-up or drop-off point.
        if (ployline == null || ployline.size() == 0) {
            isCan = true;
        } else {
            isCan = PtInPolygon(latLng, ployline);
        }
        if (!isCan) {
            tvToast.setText("当前位置不在接送范围内");
        } else {
            if (type == 0) {
                tvToast.setText("可设为上车点");
            } else {
                tvToast.setText("可设为下车点");
            }
        }
        // The marker and bounce animation are built as in jumpPointInit, with the same 40 px lift,
        // 1000 ms duration and stale-marker check.
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromView(view));
        marker = aMap.addMarker(options);
        final Marker animMarker = marker;
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        final LatLng markerLatlng = marker.getPosition();
        Point startPoint = proj.toScreenLocation(markerLatlng);
        startPoint.offset(0, -40);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1000;
        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (animMarker != marker) {
                    return;
                }
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * markerLatlng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * markerLatlng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * 跳动的点
     *
     * @param latLng   点的坐标
     * @param ployline 多个多边形的顶点集合
     * @param type     0:上车点  1：下车点
     */
    public void jumpPointPolygonList(Context mContext, LatLng latLng, List<List<LatLng>> ployline, int type) {
        if (marker != null) {
            marker.remove();
        }
        View view = getMyView(mContext);
        TextView tvToast = view.findViewById(R.id.tv_toast);
        if (ployline == null || ployline.size() == 0) {
            isCan = true;
        } else {
            // The point is accepted as soon as any one polygon contains it; later polygons are not
            // checked.
            isCan = false;
            for (int i = 0; i < ployline.size(); i++) {
                isCan = PtInPolygon(latLng, ployline.get(i));
                if (isCan) {
                    break;
                }
            }
        }
        if (!isCan) {
            tvToast.setText("当前位置不在接送范围内");
        } else {
            if (type == 0) {
                tvToast.setText("可设为上车点");
            } else {
                tvToast.setText("可设为下车点");
            }
        }
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromView(view));
        marker = aMap.addMarker(options);
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        final LatLng markerLatlng = marker.getPosition();
        Point startPoint = proj.toScreenLocation(markerLatlng);
        startPoint.offset(0, -40);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1000;
        final Interpolator interpolator = new BounceInterpolator();

        // This loop has no stale-marker check, so it keeps moving whatever the marker field holds
        // until its own t reaches 1.
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * markerLatlng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * markerLatlng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * 点击地图获取地点
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // Clicks only do something when a click listener is registered; the reverse-geocode result
        // then arrives through onGeocodeSearchListener.
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
            LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(query);
        }
    }

    /**
     * 根据经纬度获取地址
     */
    public void getAddress(double lat, double lon) {
        LatLonPoint latLonPoint = new LatLonPoint(lat, lon);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }
    /**
     * 根据地址获取经纬度
     */
    public void getCityAddress(String city) {
        // The same text is used as both the address and the city limit; the result is handled in
        // onGeocodeSearched, which moves the camera there and then reverse-geocodes it.
        GeocodeQuery query = new GeocodeQuery(city, city);
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    public void setOnMapClickListener(onMapClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
    }

    public void setOnMapMoveListener(onMapMoveListener onMapMoveListener) {
        this.onMapMoveListener = onMapMoveListener;
    }

    public void setOnGeocodeSearchListener(onGeocodeSearchListener onGeocodeSearchListener) {
        this.onGeocodeSearchListener = onGeocodeSearchListener;
    }

    public boolean isCan() {
        return isCan;
    }

    public interface onMapMoveListener {
        void onMapMoveChange(CameraPosition position);

        void onMapMoveFinish(CameraPosition position);
    }

    public interface onMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface onGeocodeSearchListener {
        void onGeoAddressListener(LatLng latLng, String city, String area, String address);

    }

    public void hideWaitingMarker() {
        // The timer view is stopped and the info window hidden before removal, so the waiting
        // countdown does not keep running.
        if (waitingMarker != null) {
            if (waitingTimeView != null)
                waitingTimeView.stop();
            waitingMarker.hideInfoWindow();
            waitingMarker.remove();
        }
    }

    public Marker addCarMaker(Activity mContext,LatLng latLng,String type){
            View view = mContext.getLayoutInflater().inflate(R.layout.layout_car, null);
            ImageView imageView = view.findViewById(R.id.im_car_pic);
            if(type.equals("CZC")){
                imageView.setImageResource(R.mipmap.ic_car_taxi);
            }
            if(type.equals("KC")){
                imageView.setImageResource(R.mipmap.ic_car_kuaiche);
            }
            if(type.equals("ZC")){
                imageView.setImageResource(R.mipmap.ic_car_zhuanche);
            }
            if(type.equals("JSJ")){
                imageView.setImageResource(R.mipmap.ic_car_jiesonng);
            }
            // The marker is created once, flat and anchored at its centre, so the icon chosen by
            // type applies only to that first call; later calls just move it. drawLine resets
            // mCarMarker, which forces a new one.
            if (mCarMarker == null) {
                MarkerOptions options = new MarkerOptions();
                options.setFlat(true);
                options.anchor(0.5f, 0.5f);
                options.icon(BitmapDescriptorFactory.fromView(view));
                mCarMarker = aMap.addMarker(options);
            }
            mCarMarker.setPosition(latLng);

        return mCarMarker;
    }

    public void drawPolyline(LatLng latLng, float zoom) {
        // Zoom 0 is taken as a map that is not ready yet, and the point is dropped.
        if (zoom == 0) {//safe check
            return;
        }
        //压缩集合
        if (latLngs.size() == 100) {
            DouglasUtils douglasUtils = new DouglasUtils(latLngs, 5.0);
            ArrayList<LatLng> compressList = douglasUtils.compress();
            latLngs.clear();
            latLngs.addAll(compressList);
        }
        latLngs.add(latLng);

        PolylineOptions options = new PolylineOptions();
        options.addAll(latLngs);
        options.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.map_grey));
        options.setUseTexture(true);
        options.width(DensityUtil.dp2px(16));
        // Each call adds a new polyline holding the whole trail; earlier ones are not removed
        // here.
        aMap.addPolyline(options);
    }

    public void drawCarPoint(String type,double lat,double lng,float angle,String distance,String minute) {
        // The first call sets the driver info-window mode, centres the anchor point, zooms to 17,
        // creates the overlay and installs the touch handler. tag is set before showInfoWindow so
        // getInfoWindow inflates the driver layout and fills tv_distance and tv_minute.
        if(carOverlay==null){
            tag = 1;
            aMap.setPointToCenter(mapView.getWidth() / 2, mapView.getHeight() / 2);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
            carOverlay = new CarOverlay(mContext, mapView,type);
            onStart();
            aMap.setInfoWindowAdapter(this);
        }
        if(carOverlay!=null){
            Marker carMarker = carOverlay.getCarMarker();
            if(carMarker!=null&&!carMarker.isInfoWindowShown())
            carMarker.showInfoWindow();
        }
        // The views are null until the driver info window has been built once, so the first update
        // may be skipped.
        if(tv_distance!=null){
            tv_distance.setText(distance);
        }
        if(tv_minute!=null){
            tv_minute.setText(minute);
        }
        // The overlay draws the car at the new position and heading; whether the camera follows is
        // governed by the lock set in mHandler.
        carOverlay.draw(mapView.getMap(), new LatLng(lat, lng),angle);
    }

    private void onStart() {

        // Each touch unlocks following at once and restarts a 3-second timer before it locks
        // again, so touches at 0 s and 2 s lead to a re-lock at 5 s.
        mapView.getMap().setOnMapTouchListener(motionEvent -> {
            // 触摸地图时解锁车辆跟随，3秒后重新锁定
            mHandler.sendEmptyMessage(MESSAGE_CAR_UNLOCK);
            mHandler.removeMessages(MESSAGE_CAR_LOCK);
            mHandler.sendEmptyMessageDelayed(MESSAGE_CAR_LOCK, 3000);
        });

    }

    public Polyline addCarMovePolyLine() {
        // Reuses one move polyline and empties its points, so each call starts a fresh trail;
        // drawLine resets the field because clearing the map removes the line.
        if (mMovePolyline == null)
            mMovePolyline = aMap.addPolyline(new PolylineOptions().setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.custtexture_no)));
        mMovePolyline.setPoints(null);
        return mMovePolyline;
    }

    public CarOverlay getCarOverlay() {
        return carOverlay;
    }

    public void setCarOverlay(CarOverlay carOverlay) {
        this.carOverlay = carOverlay;
    }
}
