/*
 * Drives an order-tracking screen for a passenger. It loads order details over the network and
 * hands them to the view through OrderPresenterCallBack via a Handler. It turns socket messages
 * into detail refreshes or live car drawing, and draws planned routes and driver tracks on the
 * map. Callers must run setOrderId, initImpl and initMapView before the network, socket or drawing
 * methods, because those use orderId, accountImpl, mapUtil and mapNaviUtil without creating them.
 * Route results come back through the MapNaviUtil callbacks into naviLatLngList. isFirst and
 * isNaviSucceed decide when the live polyline may be drawn for an order in status 15.
 */
package com.dratetix.passenger.activity.car.online.insteadDrive.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.enums.CarType;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.map.MapNaviUtil;
import com.dratetix.passenger.map.MapUtil;
import com.dratetix.passenger.model.OrderModel;
import com.dratetix.passenger.model.PointModel;
import com.dratetix.passenger.model.ShareModel;
import com.dratetix.passenger.netty.PushClient;
import com.dratetix.passenger.netty.module.LocationMsg;
import com.dratetix.passenger.netty.module.MsgType;
import com.dratetix.passenger.util.LogUtil;
import com.dratetix.passenger.util.StringUtils;
import com.dratetix.passenger.util.eventbus.EventMessage;
import com.dratetix.passenger.wxapi.WXShareUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * //页面逻辑处理类
 */
public class OrderPresenter implements MapNaviUtil.onMapNaviAllPoints {
    private static final String TAG = OrderPresenter.class.getSimpleName();                 //日志输出标志
    private WeakReference<Activity> activity;                              //当前的上下文
    private AccountImpl accountImpl;                                                        //账号实现类
    private String orderId;
    /**
     * Message code that mHandler turns into a bindDataForView call with the latest orderModel.
     */
    private final int MSG_CODE_START_BIND_DATA = 0x0000;
    private OrderModel orderModel;
    private MapUtil mapUtil;
    private MapNaviUtil mapNaviUtil;
    /**
     * Holds the route points from the last route plan or driver track; its first point is the
     * target of the dotted line while the driver heads to pickup.
     */
    private List<NaviLatLng> naviLatLngList = new ArrayList<NaviLatLng>();
    /**
     * Last location accepted by getLocation; sendPassengerLocation reads it, and it stays null
     * until the first accepted fix.
     */
    private AMapLocation location;
    /**
     * Becomes true only in the route callback after the first status-15 location has started
     * planning, and is reset when the destination changes; while false, status-15 location
     * messages draw nothing.
     */
    private boolean isNaviSucceed = false;
    private Context context;
    /**
     * Ensures the waiting marker logic in getLocation runs only for the first accepted location.
     */
    private boolean isLoc = false;
    private ViewGroup orderBottomView;
    /**
     * Set to 1 when the first status-15 location starts route planning and to 0 by getDriverTrack;
     * getOrderDetails uses its own parameter of the same name instead.
     */
    private int drawLineType = 0;
    /**
     * Kept from toPay so setCouponId passes the same callback to PayUtil.gainInstance.
     */
    private PayUtil.PayCallBack payCallBack;
    private OrderPresenterCallBack orderPresenterCallBack;
    /**
     * Stays true until the first status-15 location message starts navigation from the car's
     * position; after that, location messages only draw and never replan.
     */
    private boolean isFirst = true;
    private boolean needInitNavi = true;        //是否需要初始化高德导航（代驾不用）

    public OrderPresenter(OrderPresenterCallBack orderPresenterCallBack) {
        this.orderPresenterCallBack = orderPresenterCallBack;//将发送消息的实例负给全局实例
        // The application context is used for map setup, navigation and resources, so these do not
        // hold the activity.
        context = TFApplication.getInstance().getApplicationContext();
    }

    /**
     * Sends the new destination with the current orderId; on success the stored route and polyline
     * are dropped and details are reloaded with type 1, so an order in status 15 gets a fresh
     * route. Needs initImpl and initMapView to have run.
     */
    public void changeTravelEndAddress(PoiItem poiItem) {
        LogUtil.i(TAG, "changeTravelEndAddress");
        Map<String, Object> map = new HashMap<>();
        map.put("address", poiItem.getTitle());
        map.put("lat", poiItem.getLatLonPoint().getLatitude());
        map.put("lon", poiItem.getLatLonPoint().getLongitude());
        map.put("orderId", orderId);
        accountImpl.changeTravelEndAddress(JSON.toJSONString(map), new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                naviLatLngList.clear();
                mapUtil.clearPolyLine();
                getOrderDetails(1);
            }

            @Override
            public void onFailure(String errorEvent) {
                orderPresenterCallBack.showToast(errorEvent);
            }
        });

    }

    //初始化订单ID
    public void setOrderId(Intent intent) {
        // A JSON string under extraMap takes priority; otherwise the id is read straight from the
        // extras, under the same key spelling.
        String str = intent.getStringExtra("extraMap");
        if (!StringUtils.isEmpty(str)) {
            JSONObject jsonObject = JSON.parseObject(str);
            orderId = jsonObject.getString("OderId");
        } else {
            orderId = intent.getExtras().getString("OderId");
        }
    }

    public OrderModel getOrderModel() {
        return orderModel;
    }

    public String getOrderId() {
        LogUtil.i(TAG, "getOrderId " + orderId);
        return orderId;
    }

    //初始化网络调用实现类
    public void initImpl(WeakReference<Activity> activity) {
        // Only a weak reference is kept, so checkImpl can rebuild accountImpl from it later while
        // the activity is still alive.
        this.activity = activity;
        accountImpl = new AccountImpl(activity.get());
    }

    //初始化MapView
    public void initMapView(MapView mapView, ViewGroup viewGroup) {
        this.orderBottomView = viewGroup;
        // Every drawing and navigation method depends on these two helpers, so this must run
        // before them.
        mapUtil = new MapUtil();
        mapNaviUtil = new MapNaviUtil();
        mapUtil.init(mapView, context);
        mapUtil.setOnMapClickListener(null);
    }

    //判断网络调用实现类是否为空
    private void checkImpl() {
        // Recreates the network helper from the stored activity reference, which requires initImpl
        // to have been called at least once.
        if (accountImpl == null) {
            initImpl(activity);
        }
    }

    //调用网络，取消订单
    public void cancelOrder(String orderId) {
        // Reports the outcome to the view; on failure the error text is also shown as a toast.
        accountImpl.cancelOrder(orderId, new ActionCallbackListener<OrderModel>() {

            @Override
            public void onSuccess(OrderModel data) {
                orderPresenterCallBack.cancelOrderResult(true);
            }

            @Override
            public void onFailure(String errorEvent) {
                orderPresenterCallBack.cancelOrderResult(false);
                orderPresenterCallBack.showToast(errorEvent);
            }
        });
    }


    //调用网络，获取订单详情
    public void getOrderDetails(int drawLineType) {
        LogUtil.i(TAG, "getOrderDetails " + drawLineType);
        // Without an id there is nothing to request, so the call only logs and returns.
        if (TextUtils.isEmpty(orderId)) {
            Log.e(TAG, "orderId is empty");
            return;
        }
        checkImpl();
        accountImpl.getOrderDetails(orderId, new ActionCallbackListener<OrderModel>() {
            @Override
            public void onSuccess(OrderModel data) {
                // The server's id replaces the local one, so later calls use the id the server
                // returned.
                orderModel = data;
                orderId = orderModel.getOrderId();
                // Binding is posted to mHandler instead of being called directly, so it runs from
                // that handler's message queue.
                mHandler.sendEmptyMessage(MSG_CODE_START_BIND_DATA);
                // Status 20 or above always replans the route. Below 20, a route is planned only
                // when none is stored and the status is under 15, for example status 10 on first
                // load. A destination change (type 1) on a status-15 order replans and clears
                // isNaviSucceed, so live drawing waits for the new route.
                if (data.getOrderStatus() >= 20) {
                    getNavPointList(orderModel);
                } else {
                    // 订单开始时开始画线
                    if (naviLatLngList.size() == 0) {
                        if (data.getOrderStatus() < 15) {
                            getNavPointList(orderModel);
                        }
                    }
                    // 更改目的地时就要开始重新画线
                    if (drawLineType == 1) {
                        if (data.getOrderStatus() == 15) {
                            getNavPointList(orderModel);
                            isNaviSucceed = false;
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorEvent) {
                orderPresenterCallBack.showToast(errorEvent);
            }
        });

    }

    /**
     * Built with the default constructor, so it uses the looper of the thread that creates the
     * presenter; onDestroy removes its pending messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_START_BIND_DATA:
                    bindDataForView(orderModel);
                    break;
                default:
                    break;
            }
        }
    };


    //将订单信息bind给View
    private void bindDataForView(OrderModel orderModel) {
        orderPresenterCallBack.bindDataForView(orderModel);
    }

    /**
     * Stores the pay callback and passes the current orderModel, so order details must have loaded
     * before paying.
     */
    public void toPay(PayUtil.PayCallBack callBack, WeakReference<Activity> activity, int height, View view) {
        payCallBack = callBack;
        PayUtil.gainInstance(payCallBack).toPay(activity, orderModel, height, view);
    }

    /**
     * Uses the callback saved by toPay, so toPay normally comes first.
     */
    public void setCouponId(String couponId) {
        PayUtil.gainInstance(payCallBack).setCouponId(couponId);
    }

    /**
     * 分享接口回调
     */
    public void shareOrder() {
        // Fetches share data for the current order and hands it to shareToWX; errors are shown as
        // a toast.
        accountImpl.getShareTripUrl(orderId, new ActionCallbackListener<ShareModel>() {
            @Override
            public void onSuccess(ShareModel data) {
                shareToWX(data);
            }

            @Override
            public void onFailure(String errorEvent) {
                orderPresenterCallBack.showToast(errorEvent);
            }
        });
    }

    /**
     * 分享
     *
     * @param data
     */
    private void shareToWX(ShareModel data) {
        // A picture path without "http" anywhere in it gets the fixed share prefix; for example
        // "/a.png" becomes that prefix followed by "/a.png".
        String picUrl = data.getPicUrl();
        //如果后台传过来的地址不以http开头则拼接
        if (!picUrl.contains("http")) {
            picUrl = "http://share.example/shareCarPic" + data.getPicUrl();
        }
        WXShareUtils shareUtils = new WXShareUtils();
        shareUtils.share(data.getTitle(), data.getDescription(), data.getRestUrl(), picUrl);
    }

    /*
      接收数据刷新页面
     */
    public void dealSocketMsg(EventMessage eventMessage) {
        // Messages are dropped until order details exist, and also when they carry no id or belong
        // to a different order; message types are compared by enum name.
        LocationMsg locationMsg = JSON.parseObject((String) eventMessage.getData(), LocationMsg.class);
        if (orderModel == null) {
            return;
        }
        if (locationMsg == null || TextUtils.isEmpty(locationMsg.getOrderId())) {
            return;
        }
        if (!locationMsg.getOrderId().equals(orderModel.getOrderId())) {
            return;
        }
        //司机接单成功刷新页面
        if (locationMsg.getType().name().equals(MsgType.ORDER_RECIVE.name())) {
            getOrderDetails(0);
        }
        //司机到达约定上车点刷新页面
        else if (locationMsg.getType().name().equals(MsgType.ORDER_DRIVER_ARRIVE.name())) {
            getOrderDetails(0);
        }
        //行程开始刷新页面
        else if (locationMsg.getType().name().equals(MsgType.ORDER_START.name())) {
            getOrderDetails(0);
        }
        //行程结束刷新页面
        else if (locationMsg.getType().name().equals(MsgType.ORDER_END.name())) {
            getOrderDetails(0);
        }
        //行程中订单被取消刷新页面
        else if (locationMsg.getType().name().equals(MsgType.ORDER_CANCEL.name())) {
            // Tells the view to set its flag before the reload, so the cancelled state shown after
            // refresh can use it.
            if (null != orderPresenterCallBack) {
                orderPresenterCallBack.setShowFlag(true);
            }
            getOrderDetails(0);
        }
        //司机的实时位置和行驶里程、预估目的地剩余距离、预估目的地剩余时间
        else if (locationMsg.getType().name().equals(MsgType.LOCATION.name())) {
            double latitude = locationMsg.getLatitude();
            double longitude = locationMsg.getLongitude();
            float direction = locationMsg.getDirection();
            float speed = locationMsg.getSpeed();
            String remainingKm = locationMsg.getRemainingMileage();
            String remainingTime = locationMsg.getRemainingTime();
            //司机接单后接送机去往约定上车点、 代驾去往约定上车点绘制点与点之间虚线
            if (orderModel.getOrderStatus() == 5 || orderModel.getOrderStatus() == 10) {
                LatLng endPoint = new LatLng(orderModel.getStartLocation().get(1), orderModel.getStartLocation().get(0));
                LatLng startPoint = naviLatLngList.size() > 0 ? new LatLng(naviLatLngList.get(0).getLatitude(), naviLatLngList.get(0).getLongitude()) : endPoint;
                LatLng start = new LatLng(latitude, longitude);
                //绘制车辆图标
                mapUtil.drawCarLocation(context, start, locationMsg.getDirection(), orderModel.getServiceType());
                //以车辆现在的位置为起点，以订单起点为终点绘制虚线
                mapUtil.drawDottedLine(start, startPoint);
            }
            //乘客开始用车后绘制虚线并实时的走线路，约定行程终点
            else if (orderModel.getOrderStatus() == 15) {
                // Once the trip has started, the pickup dotted line is no longer needed.
                if (mapUtil.getDottedPolyline() != null) {
                    mapUtil.getDottedPolyline().remove();
                }
                // The first status-15 position starts a route plan from the car's current position
                // to the order's end point; the result arrives in onNaviAllPointSucceedCallBack.
                if (isFirst) {
                    drawLineType = 1;
                    LatLng mStartPoint = new LatLng(latitude, longitude);
                    LatLng mEndPoint = new LatLng(orderModel.getEndLocation().get(1), orderModel.getEndLocation().get(0));
                    mapNaviUtil.initNavi(context, mStartPoint, mEndPoint);
                    mapNaviUtil.setOnMapNaviAllPoints(this);
                    isFirst = false;
                }

                // The polyline and car marker with remaining distance and time are drawn only
                // after a route plan started from this branch has succeeded.
                if (isNaviSucceed) {
                    mapUtil.drawPolyline(new LatLng(latitude, longitude), speed);
                    mapUtil.drawCarPoint(orderModel.getServiceType(), latitude, longitude, direction, remainingKm, remainingTime);
                }
            }
        }
    }

    public void waitingPointMarkerRemove() {
        mapUtil.waitingPointMarkerRemove();
    }

    /**
     * 获取司机轨迹
     */
    public void getDriverTrack() {
        // Loads the driver's recorded track for the loaded order and draws it as the route; a
        // failure is ignored and an empty point list draws nothing.
        drawLineType = 0;
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderModel.getOrderId());
        // A new helper is built from the weak activity reference for this call instead of using
        // accountImpl.
        new AccountImpl(activity.get()).getDriverTrack(JSON.toJSONString(params), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                if (data != null) {
                    List<PointModel> pointModels = JSON.parseArray(data.getPoints(), PointModel.class);
                    if (pointModels != null && pointModels.size() > 0) {
                        List<NaviLatLng> pointLatLngs = new ArrayList<>();
                        for (PointModel pointModel : pointModels) {
                            pointLatLngs.add(new NaviLatLng(pointModel.getLat(), pointModel.getLng()));
                        }
                        drawLine(pointLatLngs);
                    }
                }
            }

            @Override
            public void onFailure(String errorEvent) {

            }
        });
    }

    /**
     * 绘制起点
     */
    public void drawStartPointIcon() {
        mapUtil.drawStartPointIcon(new LatLng(orderModel.getStartLocation().get(1), orderModel.getStartLocation().get(0)));
    }

    /**
     * 绘制终点
     */
    public void drawEndPointIcon() {
        mapUtil.drawEndPointIcon(new LatLng(orderModel.getEndLocation().get(1), orderModel.getEndLocation().get(0)));
    }

    public void hideWaitingMarker() {
        mapUtil.hideWaitingMarker();
    }

    /**
     * The field list is refilled in place so other code holding it sees the new points.
     */
    private void drawLine(final List<NaviLatLng> naviLatLngList) {
        if (this.naviLatLngList == null) {
            this.naviLatLngList = naviLatLngList;
        } else {
            this.naviLatLngList.clear();
            this.naviLatLngList.addAll(naviLatLngList);
        }
        // Drawing needs the map helper, the points and the bottom view, so it stops here if any is
        // missing.
        if (mapUtil == null || naviLatLngList == null || orderBottomView == null) {
            LogUtil.e(TAG, "drawLine something is null");
            return;
        }
        // The draw is posted 20 ms later on a new Handler, and the bottom view's measured height
        // is read at that time; the closure uses the argument list, not the field.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mapUtil.drawLine(naviLatLngList, 0, needInitNavi(orderModel), orderBottomView
                        .getMeasuredHeight());
            }
        }.sendEmptyMessageDelayed(0, 20);
    }


    /**
     * 获取路线上所有的点
     */
    public void getNavPointList(OrderModel orderModel) {
        // Plans a route from the order's start to its end; results come back through the three
        // MapNaviUtil callbacks below.
        LatLng startPoint = new LatLng(orderModel.getStartLocation().get(1), orderModel.getStartLocation().get(0));
        LatLng endPoint = new LatLng(orderModel.getEndLocation().get(1), orderModel.getEndLocation().get(0));
        mapNaviUtil.initNavi(context, startPoint, endPoint);
        mapNaviUtil.setOnMapNaviAllPoints(this);
    }

    // 代驾不用初始化高德导航
    private boolean needInitNavi(OrderModel orderModel) {
        // Designated-driver orders turn navigation off; with no order, the last value, possibly
        // from setNeedInitNavi, is returned.
        if (orderModel != null) {
            needInitNavi = !orderModel.getServiceType().equals(CarType
                    .DAIJIA.getNameEn());
        }
        return needInitNavi;
    }

    public void setNeedInitNavi(boolean needInitNavi) {
        this.needInitNavi = needInitNavi;
    }

    //高德接口请求成功后画线
    @Override
    public void onNaviAllPointSucceedCallBack(List<NaviLatLng> points) {
        // Any successful plan is stored and drawn, but it unlocks live drawing only once isFirst
        // is false, after the first status-15 location.
        drawLine(points);

        if (!isFirst) {
            isNaviSucceed = true;
        }
        if (orderModel != null) {
            // The start icon is drawn again after the route because drawing the line can change
            // the map.
            mapUtil.drawStartPointIcon(new LatLng(orderModel.getStartLocation().get(1), orderModel.getStartLocation().get(0)));
        }
    }

    //高德接口请求失败后提示路径规划失败
    @Override
    public void onNaviAllPointFailedCallBack() {
        orderPresenterCallBack.showToast("路径规划失败");

    }

    @Override
    public void onNaviAllLengthAndTimeLatLng(int length, int time, NaviLatLng endLatLng) {
        // Passes the route's length, time and end point to the view when a callback is set.
        if (orderPresenterCallBack != null) {
            orderPresenterCallBack.onNaviAllLengthAndTimeLatLng(length, time, endLatLng);
        }
    }

    /**
     * 生命周期onDestroy
     */
    public void onDestroy() {
        // Releases the activity reference, drops queued bind messages, then clears the map and
        // destroys navigation.
        if (activity != null) {
            activity.clear();
        }
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        if (mapUtil != null) {
            mapUtil.clear();
        }
        clearNavi();
    }

    /**
     * mapNaviUtil destroy
     */
    public void clearNavi() {
        if (mapNaviUtil != null) {
            mapNaviUtil.destroy();
        }
    }

    /**
     * 生命周期onResume
     */
    public void onResume() {
        if (mapUtil != null) {
            mapUtil.onResume();
        } else {
            LogUtil.e(TAG, " map util is null");
        }
    }

    public void getLocation(AMapLocation aMapLocation) {
        // Locations are ignored until the map's location listener is active; mapUtil must already
        // exist here.
        if (aMapLocation != null && mapUtil.getOnLocationChangedListener() != null) {
            location = aMapLocation;
            if (orderModel == null) {
                return;
            }
            if (!isLoc) {
                isLoc = true;
                // On the first accepted fix for a status-1 order, a waiting marker appears at the
                // passenger's position. Its text says a driver is being called for
                // designated-driver orders and that a vehicle is being found otherwise.
                if (orderModel.getOrderStatus() == 1) {
                    if (orderModel.getServiceType().equals(CarType.DAIJIA.getNameEn())) {
                        //呼叫司机
                        mapUtil.waitingPointMarker(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), context.getResources().getString(R.string.calling_the_driver));
                    } else {
                        //寻找车辆
                        mapUtil.waitingPointMarker(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), context.getResources().getString(R.string.looking_for_a_vehicle_for_you));
                    }
                }
            }
            //订单新建到行程结束  为用车状态的都要发送 发起的人的位置  并且改成 1 乘客
            if (orderModel.getOrderStatus() > 5 && orderModel.getOrderStatus() < 25) {
                // Statuses strictly between 5 and 25, such as 10, 15 or 20, send the position on
                // every fix; 5 and 25 themselves do not.
                sendPassengerLocation();
            }
        }
    }

    /**
     * 发送客户位置到司机端
     */
    private void sendPassengerLocation() {
        LocationMsg locationMsg = new LocationMsg();
        // Addresses the message to the order's driver, and the message type marks it as a live
        // location.
        locationMsg.setConnectUser(orderModel.getDriverId());
        float direction = 0;
        // The bearing is sent from API 26; older devices send a direction of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            direction = location.getBearing();
        }
        locationMsg.setDirection(direction);
        locationMsg.setLatitude(location.getLatitude());
        locationMsg.setLongitude(location.getLongitude());
        locationMsg.setCdType(1);
        locationMsg.setType(MsgType.LOCATION);
        // The sender id comes from the cached user id, so the driver side can tell who sent the
        // position.
        locationMsg.setClientId(AppCache.getUserId(context));
        PushClient.custatusSend(locationMsg);
    }

    /**
     * 定义回调接口
     */
    public interface OrderPresenterCallBack {
        //设置订单信息View的显示
        void bindDataForView(OrderModel orderModel);

        //取消订单
        void cancelOrderResult(boolean result);

        //显示调用故障信息
        void showToast(String info);

        void onNaviAllLengthAndTimeLatLng(int length, int totalTime, NaviLatLng endLatLng);

        //赋值标识
        void setShowFlag(boolean flag);
    }

    /**
     * Returns the last accepted location, or null before getLocation has accepted one.
     */
    public AMapLocation getAMapLocation() {
        return location;
    }
}
