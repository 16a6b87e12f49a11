/*
 * Shows one intercity pooled order to the passenger. It loads the order by the id passed in the
 * intent, binds the driver, car and fare views, and then shows or hides actions according to the
 * pooling order status. Every fetch goes through getOrderDetails, whose result reaches
 * bindDataForView through mHandler, and a fetch made while no route is stored also asks
 * MapNaviUtil for one, whose points come back through the onMapNaviAllPoints callbacks. Socket and
 * location events in onReceiveEvent trigger refetches, move the driver's car marker, play voice
 * messages or send the passenger's position to the driver once.
 */
package com.dratetix.passenger.activity.car.intercity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.car.CostDetailsActivity;
import com.dratetix.passenger.activity.car.SeekHelpAct;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.impl.CarImpl;
import com.dratetix.passenger.map.MapNaviUtil;
import com.dratetix.passenger.map.MapUtil;
import com.dratetix.passenger.model.OrderModel;
import com.dratetix.passenger.model.PointModel;
import com.dratetix.passenger.model.ShareModel;
import com.dratetix.passenger.netty.PushClient;
import com.dratetix.passenger.netty.module.LocationMsg;
import com.dratetix.passenger.netty.module.MsgType;
import com.dratetix.passenger.netty.module.VoiceMsg;
import com.dratetix.passenger.util.StringUtils;
import com.dratetix.passenger.util.eventbus.EventCode;
import com.dratetix.passenger.util.eventbus.EventMessage;
import com.dratetix.passenger.util.imageloader.ImageUtil;
import com.dratetix.passenger.util.voice.VoiceManager;
import com.dratetix.passenger.view.CircleImageView;
import com.dratetix.passenger.view.dialog.CancelDialog;
import com.dratetix.passenger.view.dialog.TwoButtonDialog;
import com.dratetix.passenger.view.popup.EvaluatePopup;
import com.dratetix.passenger.view.popup.PayPopup;
import com.dratetix.passenger.view.ratingstar.RatingStarView;
import com.dratetix.passenger.viewinject.ViewInject;
import com.dratetix.passenger.wxapi.WXShareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the route-planning callbacks so that the route points MapNaviUtil plans between the
 * order's start and end come back to this screen for drawing.
 */
public class InterOrderActivity extends TFBaseActivity implements MapNaviUtil.onMapNaviAllPoints {

    @ViewInject(id = R.id.im_driver_heat)
    private CircleImageView im_driver_heat;
    @ViewInject(id = R.id.tv_driver_name)
    private TextView tv_driver_name;
    @ViewInject(id = R.id.rsv)
    private RatingStarView rsv;
    @ViewInject(id = R.id.tv_order_numb)
    private TextView tv_order_numb;
    @ViewInject(id = R.id.tv_car_msg)
    private TextView tv_car_msg;
    @ViewInject(id = R.id.im_chart)
    private ImageView im_chart;
    @ViewInject(id = R.id.tv_free)
    private TextView tv_free;
    @ViewInject(click = "toFreeDetailsClick", id = R.id.tv_free_details)
    private TextView tv_free_details;
    @ViewInject(click = "toChangeEndClick", id = R.id.ll_order_change_end)
    private LinearLayout ll_order_change_end;
    @ViewInject(click = "toOrderHelpClick", id = R.id.ll_order_help)
    private LinearLayout ll_order_help;
    @ViewInject(click = "toContactServiceClick", id = R.id.ll_contact_service)
    private LinearLayout ll_contact_service;
    @ViewInject(click = "toReChargeClick", id = R.id.tv_toRecharge)
    private TextView tv_toRecharge;
    @ViewInject(id = R.id.rl_free_details)
    private RelativeLayout rl_free_details;
    @ViewInject(id = R.id.ll_order_finish)
    private LinearLayout ll_order_finish;
    @ViewInject(id = R.id.rel_waiting_driver)
    private RelativeLayout rel_waiting_driver;
    @ViewInject(id = R.id.rl_notice)
    private RelativeLayout rl_notice;
    @ViewInject(id = R.id.tv_notice)
    private TextView tv_notice;
    @ViewInject(id = R.id.ll_waiting)
    private LinearLayout ll_waiting;
    @ViewInject(id = R.id.tv_order_change_end)
    private TextView tv_order_change_end;
    @ViewInject(id = R.id.tv_order_time)
    private TextView tv_order_time;
    @ViewInject(click = "toTelPhoneClick", id = R.id.im_tel)
    private ImageView im_tel;
    @ViewInject(id = R.id.tv_taxi_flag)
    private TextView tv_taxi_flag;
    @ViewInject(id = R.id.pop_layout)
    private RelativeLayout pop_layout;
    @ViewInject(id = R.id.tv_daijiao_flag2)
    private TextView tv_daijiao_flag2;
    @ViewInject(click = "toShareOrderClick", id = R.id.ll_order_share)
    private LinearLayout ll_order_share;
    @ViewInject(id = R.id.ll_interOrderBottom)
    private ViewGroup ll_interOrderBottom;
    @ViewInject(id = R.id.im_location)
    private ImageView im_location;
    /**
     * Latest order details. It is null until the first fetch succeeds and is replaced on each
     * refresh, so click handlers and socket handling check it before use.
     */
    private OrderModel orderModel;
    @ViewInject(id = R.id.ll_option)
    private LinearLayout ll_option;
    //地图
    @ViewInject(id = R.id.mapView)
    private MapView mapView;
    private MapUtil mapUtil;
    /**
     * Most recent position delivered by EVENT_LOCATION. It stays null until the first event, and
     * the help action does nothing until then.
     */
    private AMapLocation location;
    private AccountImpl accountImpl;
    private MapNaviUtil mapNaviUtil;
    /**
     * Planned route points. It is null until planning succeeds, and while null every successful
     * order fetch starts route planning again.
     */
    private List<NaviLatLng> list;
    /**
     * Order id read in initData and used by every server call on this screen.
     */
    private String oderId;
    private PayPopup payPopup;
    /**
     * Set once the passenger position has been sent to the driver, so later location events do not
     * send it again.
     */
    private boolean isLoc = false;
    private LocalBroadcastManager locationManager;
    private VoiceManager voiceManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    protected void initData() {
        setTitleName("待支付");
        // An order id can arrive in two ways: as a JSON string under "extraMap" with key "OderId",
        // or as a plain "OderId" extra. The JSON form is used when it is non-empty.
        String str = getIntent().getStringExtra("extraMap");
        if (!StringUtils.isEmpty(str)) {
            JSONObject json = JSON.parseObject(str);
            oderId = json.getString("OderId");
        } else {
            oderId = getIntent().getExtras().getString("OderId");
        }
        accountImpl = new AccountImpl(this);
        // The map view must get its onCreate before MapUtil.init uses it. Later lifecycle calls
        // are forwarded in onResume and onDestroy.
        mapView.onCreate(savedInstanceState);
        mapUtil = new MapUtil();
        mapNaviUtil = new MapNaviUtil();
        mapUtil.init(mapView, this);
        mapUtil.setOnMapClickListener(null);
        voiceManager = new VoiceManager(this);
        getOrderDetails();

    }

    private void getOrderDetails() {
        // Asynchronous fetch. On success the model is stored first, then message 0 is sent, so the
        // handler always binds the newest model.
        accountImpl.getOrderDetails(oderId, new ActionCallbackListener<OrderModel>() {
            @Override
            public void onSuccess(OrderModel orderModel) {
                InterOrderActivity.this.orderModel = orderModel;
                mHandler.sendEmptyMessage(0);
                // Only the first successful fetch normally plans a route. If planning failed, list
                // is still null and the next fetch tries again.
                if (list == null)
                    getNavPointList(orderModel);
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }
    private void getNavPointList(OrderModel orderModel) {
        // The start and end location lists hold longitude at index 0 and latitude at index 1,
        // while LatLng takes latitude first.
        mapNaviUtil.initNavi(this, new LatLng(orderModel.getStartLocation().get(1), orderModel.getStartLocation().get(0)),
                new com.amap.api.maps.model.LatLng(orderModel.getEndLocation().get(1), orderModel.getEndLocation().get(0)));
        mapNaviUtil.setOnMapNaviAllPoints(this);
    }

    @Override
    public void onNaviAllLengthAndTimeLatLng(int allLength, int allTime, NaviLatLng Last) {

    }
    /**
     * Refetches the order and rebinds the screen. The View argument is not used.
     */
    public void toTitle(View v) {
        getOrderDetails();
    }


    /**
     * Created when the activity is constructed, so it handles messages on that thread's looper.
     * Message 0 is the only one it acts on: it binds the current orderModel field.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                bindDataForView(orderModel);
            }
        }
    };

    /**
     * Resets the driver panel to visible and the phone icon to shown on every bind.
     * setViewForOrderStatus then hides parts again for the current status.
     */
    private void bindDataForView(OrderModel orderModel) {
        if (orderModel == null) {
            return;
        }
        ll_waiting.setVisibility(View.GONE);
        rel_waiting_driver.setVisibility(View.VISIBLE);
        im_tel.setVisibility(View.VISIBLE);
        tv_driver_name.setText(orderModel.getNickname());
        ImageUtil.loadHeat(orderModel.getUserHeader(), im_driver_heat);
        rsv.setRating(orderModel.getEvaluation());
        tv_order_numb.setText(orderModel.getOrderCount() + "单");
        tv_car_msg.setText(orderModel.getCarPlateNumber() + " " + orderModel.getCarColor() + "-" + orderModel.getCarBrandName());
        tv_order_time.setText(orderModel.getOrderTimeStr());
        // The substitution flag only hides this label. No branch here shows it again.
        if (orderModel.getSubstitutionFlag() == 0) {
            tv_daijiao_flag2.setVisibility(View.GONE);
        }
        tv_taxi_flag.setText(TextUtils.isEmpty(orderModel.getCreateTargetStr()) ? "" : orderModel.getCreateTargetStr());
        // Styles every character except the trailing "元". For example, a pay amount of 25.5 gives
        // "25.5元", and the span covers indexes 0 to 4, the number only.
        String free = orderModel.getPayAmount() + "元";
        SpannableString f = new SpannableString(free);
        f.setSpan(new TextAppearanceSpan(this, R.style.txt_color), 0, free.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_free.setText(f, TextView.BufferType.SPANNABLE);

        setViewForOrderStatus(orderModel);
    }

    /**
     * Only statuses 5, 10, 14, 15 and 30 change the layout. Any other value leaves the views as
     * bindDataForView set them.
     */
    private void setViewForOrderStatus(OrderModel orderModel) {
        switch (orderModel.getPoolingOrderStatus()) {
            case 10:
                setTitleName("行程中");
                rel_waiting_driver.setVisibility(View.VISIBLE);
                tv_notice.setText("示例平台提醒您，行程中安全第一，请系好安全带，祝您旅程愉快！");
                ll_order_help.setVisibility(View.VISIBLE);
                ll_contact_service.setVisibility(View.GONE);
                ll_order_change_end.setVisibility(View.GONE);
                tv_toRecharge.setVisibility(View.GONE);
                break;
            case 5:
                setTitleName("待出发");
                rel_waiting_driver.setVisibility(View.VISIBLE);
                tv_notice.setText("示例平台提醒您，您的行程即将开始，请您做好出行准备！");
                ll_order_help.setVisibility(View.GONE);
                ll_contact_service.setVisibility(View.GONE);
                tv_toRecharge.setVisibility(View.GONE);
                break;
            // Status 14 turns the change-end action into a complaint and the recharge button into
            // a rate-driver button. It also draws the driver's recorded track.
            case 14:
                setTitleName("行程结束");
                rel_waiting_driver.setVisibility(View.VISIBLE);
                tv_order_change_end.setText("投诉司机");
                ll_order_share.setVisibility(View.VISIBLE);
                ll_order_help.setVisibility(View.VISIBLE);
                ll_contact_service.setVisibility(View.VISIBLE);
                ll_order_change_end.setVisibility(View.VISIBLE);
                rl_notice.setVisibility(View.GONE);
                tv_toRecharge.setVisibility(View.VISIBLE);
                tv_toRecharge.setText("评价司机");
                // The virtual-number flag is compared as the string "1". When it matches, the
                // direct call icon is hidden.
                if (orderModel.getVirtualNumberFlag().equals("1"))
                    im_tel.setVisibility(View.GONE);
                getDriverTrack();
                break;
            case 15:
                setTitleName("行程结束");
                rel_waiting_driver.setVisibility(View.VISIBLE);
                rl_notice.setVisibility(View.GONE);
                ll_order_finish.setVisibility(View.VISIBLE);
                tv_order_change_end.setText("投诉司机");
                tv_toRecharge.setVisibility(View.GONE);
                if (orderModel.getVirtualNumberFlag().equals("1"))
                    im_tel.setVisibility(View.GONE);
                break;
            case 30:
                setTitleName("订单已取消");
                rl_notice.setVisibility(View.GONE);
                rel_waiting_driver.setVisibility(View.VISIBLE);
                // A cancelled order hides the whole option row as well as the notice.
                ll_option.setVisibility(View.GONE);
                ll_order_finish.setVisibility(View.VISIBLE);
                tv_toRecharge.setVisibility(View.GONE);
                if (orderModel.getVirtualNumberFlag().equals("1"))
                    im_tel.setVisibility(View.GONE);
                break;
        }
    }

    public void toShareOrderClick(View view) {
        // Asks the server for share data and shares it through WeChat.
        accountImpl.getShareTripUrl(oderId, new ActionCallbackListener<ShareModel>() {
            @Override
            public void onSuccess(ShareModel shareModel) {
                String url = shareModel.getPicUrl();
                // A picture URL without "http" in it is treated as a path and appended to a fixed
                // base address. For example, "/a.png" becomes that base plus "/a.png".
                if (!url.contains("http"))
                    url = "http://car.example/shareCarPic" + shareModel.getPicUrl();
                new WXShareUtils().share(shareModel.getTitle(), shareModel.getDescription(), shareModel.getRestUrl(), url);

            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }


    /**
     * Needs a location from a prior EVENT_LOCATION event. The coordinates and order id go to the
     * help screen through the shared extras.
     */
    public void toOrderHelpClick(View view) {
        if (location == null)
            return;
        getExtras().putDouble("lat", location.getLatitude());
        getExtras().putDouble("lon", location.getLongitude());
        getExtras().putString("orderId", orderModel.getOrderId());
        startActivity(SeekHelpAct.class);
    }

    /**
     * Opens the fee breakdown for the same order id.
     */
    public void toFreeDetailsClick(View view) {
        getExtras().putString("OderId", oderId);
        startActivity(CostDetailsActivity.class);
    }

    /**
     * Opens the rating popup in mode 0. When the popup reports completion, this screen returns
     * RESULT_OK and closes.
     */
    public void toReChargeClick(View view) {
        EvaluatePopup evaluatePopup = new EvaluatePopup(this, 0, orderModel);
        evaluatePopup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        evaluatePopup.setOnSelectCarCallBack(() -> {
            setResult(Activity.RESULT_OK);
            finish();
        });
    }


    public void toContactServiceClick(View view) {
        //拨打工作人员电话
        TwoButtonDialog twoButtonDialog = new TwoButtonDialog(this);
        twoButtonDialog.setTitleText("是否拨打客服电话");
        twoButtonDialog.setMsgText(TFApplication.getInstance().getStaffNumber());
        twoButtonDialog.setOkButton("拨打");
        twoButtonDialog.setCancelButton("取消");
        twoButtonDialog.show();
        // ACTION_DIAL only opens the dialer with the staff number filled in. The user still places
        // the call.
        twoButtonDialog.setDialogInterface(() ->
                startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + TFApplication.getInstance().getStaffNumber())))
        );
    }

    public void toTelPhoneClick(View view) {
        if (orderModel == null) {
            return;
        }
        // Dials the phone number stored on the order, through the dialer, like the service call.
        String No = "tel:" + orderModel.getPhone();
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(No));
        startActivity(intent);
    }

    /**
     * The action depends on the button's current label. Only the text "取消订单" starts the cancel
     * flow, and statuses 14 and 15 replace it with "投诉司机", so those open the rating popup in mode
     * 1 instead.
     */
    public void toChangeEndClick(View view) {
        if (orderModel == null) {
            return;
        }
        if (tv_order_change_end.getText().toString().equals("取消订单")) {
            cancelOrderMoney();
        } else {
            new EvaluatePopup(this, 1, orderModel).showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * First step of cancelling. The server computes the cancellation fee, the fee is shown for
     * confirmation, and the order is cancelled only after the dialog reports it finished.
     */
    private void cancelOrderMoney() {
        CarImpl carImpl = new CarImpl(this);
        carImpl.computeCancelMoney(oderId, new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity returnEntity) {
                // The fee is shown with "元" appended. showCancelDialog relies on this exact text
                // when it styles the fee.
                showCancelDialog(returnEntity.getCancelMoney() + "元");

            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }

    private void showCancelDialog(String cancelFee) {
        String msg = "由于自身原因取消订单，平台会扣除您" + cancelFee + "手续费座位司机的补偿，是否确定取消？";
        SpannableString spannR = new SpannableString(msg);
        // The span runs from index 17 to length minus 18 because the fixed prefix is 17 characters
        // and the fixed suffix is 18, so only the fee is styled. For example, with cancelFee "5元" the
        // message is 37 characters and the span covers 17..19. Both numbers must change if either
        // fixed text changes.
        spannR.setSpan(new TextAppearanceSpan(this, R.style.txt_color), 17, msg.length() - 18,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        CancelDialog cancelDialog = new CancelDialog(this);
        cancelDialog.setMsg(spannR);
        // The order is cancelled only when the dialog calls back. Dismissing it another way leaves
        // the order untouched.
        cancelDialog.setFinishedListener(finished -> {
            cancelOrder();
        });
        cancelDialog.show();
    }

    /**
     * On success this screen returns RESULT_OK and closes. On failure it stays open and shows the
     * error.
     */
    private void cancelOrder() {
        CarImpl carImpl = new CarImpl(this);
        carImpl.cancelOrder(oderId, new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity returnEntity) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapUtil.onResume();
    }

    /**
     * Sends the passenger's current position to the order's driver over the push client. It reads
     * orderModel and location, so callers must make sure both are set.
     */
    private void sendPassengerLocation() {
        LocationMsg locationMsg = new LocationMsg();
        locationMsg.setConnectUser(orderModel.getDriverId());
        // The bearing is sent as the direction on Android O and later; older devices send a
        // direction of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            locationMsg.setDirection(location.getBearing());
        } else {
            locationMsg.setDirection(0);
        }
        locationMsg.setLatitude(location.getLatitude());
        locationMsg.setLongitude(location.getLongitude());
        // Client type 1 and the cached user id identify the sender of this location message.
        locationMsg.setCdType(1);
        locationMsg.setClientId(AppCache.getUserId(this));
        PushClient.custatusSend(locationMsg);

    }

    @Override
    public void onNaviAllPointSucceedCallBack(List<NaviLatLng> naviLatLngList) {
        // Storing the list stops later fetches from planning again. Status 30 (cancelled) draws
        // only start and end markers from the first and last points, and other statuses draw the
        // full line.
        list = naviLatLngList;
        if (orderModel.getPoolingOrderStatus() == 30) {
            mapUtil.drawStartPointIcon(new com.amap.api.maps.model.LatLng(naviLatLngList.get(0).getLatitude(), naviLatLngList.get(0).getLongitude()));
            mapUtil.drawEndPointIcon(new com.amap.api.maps.model.LatLng(naviLatLngList.get(naviLatLngList.size() - 1).getLatitude(),
                    naviLatLngList.get(naviLatLngList.size() - 1).getLongitude()));
        } else {
            // Drawing waits 20 ms, and the bottom panel's measured height is read when the delayed
            // message runs, not when the route arrives. That height is passed to drawLine.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    mapUtil.drawLine(naviLatLngList, 0, true, ll_interOrderBottom.getMeasuredHeight());
                }
            }.sendEmptyMessageDelayed(0, 20);
        }
    }

    @Override
    public void onNaviAllPointFailedCallBack() {
        // The route list stays null after a failure, so the next successful order fetch plans
        // again.
        showToast("路径规划失败");
    }

    @Override
    protected void onDestroy() {
        // Releases the map view, the navigation helper and, if it was created, the voice player.
        super.onDestroy();
        mapView.onDestroy();
        mapNaviUtil.destroy();
        if (voiceManager != null) {
            voiceManager.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request 1001 that came back RESULT_OK is read. Its "CouponId" extra is
        // handed to the payment popup.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            String couponId = data.getExtras().getString("CouponId");
            payPopup.setCouponId(couponId);

        }
    }

    //司机行进路线
    private void getDriverTrack() {
        // The request body is a JSON object with a single key, for example {"orderId":"123"}.
        Map<String, String> map = new HashMap();
        map.put("orderId", orderModel.getOrderId());
        AccountImpl accImpl = new AccountImpl(this);
        accImpl.getDriverTrack(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity returnEntity) {
                // Nothing is drawn for a null response or an empty or unparsable point list, and
                // failures are ignored without a message.
                if (returnEntity == null)
                    return;
                List<NaviLatLng> naviLatLngList = new ArrayList<>();
                List<PointModel> pointModelList = JSON.parseArray(returnEntity.getPoints(), PointModel.class);
                if (pointModelList == null || pointModelList.size() <= 0)
                    return;
                for (PointModel pointModel : pointModelList) {
                    // Each point is converted in latitude, longitude order, matching the
                    // NaviLatLng constructor.
                    naviLatLngList.add(new NaviLatLng(pointModel.getLat(), pointModel.getLng()));
                }
                // Same 20 ms delayed draw as the planned route, using the bottom panel's height at
                // draw time.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        mapUtil.drawLine(naviLatLngList, 0, true, ll_interOrderBottom.getMeasuredHeight());
                    }
                }.sendEmptyMessageDelayed(0, 20);
            }

            @Override
            public void onFailure(String errorEvent) {
            }
        });
    }

    @Override
    public void onReceiveEvent(EventMessage eventMessage) {
        super.onReceiveEvent(eventMessage);
        switch (eventMessage.getCode()) {
            case EventCode.EVENT_LOCATION:
                // Every location event replaces the stored position, even after it has been sent.
                location = (AMapLocation) eventMessage.getData();
                if (location == null)
                    break;
                // The position is sent only once per screen, and only after the map's location
                // listener exists and the order has loaded, because the driver id comes from the
                // order.
                if (mapUtil.getOnLocationChangedListener() != null && orderModel != null) {
                    if (!isLoc) {
                        isLoc = true;
                        sendPassengerLocation();
                    }
                }
                break;
            case EventCode.EVENT_SOCKET:
                String json = (String) eventMessage.getData();
                // 消息体
                LocationMsg entity = JSON.parseObject(json, LocationMsg.class);
                if (entity == null) return;
                if (orderModel == null)return;
                if (!entity.getOrderId().equals(orderModel.getOrderId())) {
                    return;
                }
                // 消息类型
                if (entity.getType().name().equals(MsgType.ORDER_RECIVE.name())) {
                    getOrderDetails();
                } else if (entity.getType().name().equals(MsgType.ORDER_DRIVER_ARRIVE.name())) {
                    getOrderDetails();
                } else if (entity.getType().name().equals(MsgType.ORDER_START.name())) {
                    getOrderDetails();
                } else if (entity.getType().name().equals(MsgType.ORDER_END.name())) {
                    getOrderDetails();
                } else if (entity.getType().name().equals(MsgType.ORDER_CANCEL.name())) {
                    getOrderDetails();
                } else if (entity.getType().name().equals(MsgType.LOCATION.name())) {
                    double lat = entity.getLatitude();
                    double lon = entity.getLongitude();
                    float direction = entity.getDirection();
                    float speed = entity.getSpeed();
                    // Uses getOrderStatus rather than the pooling status used for the layout. For
                    // statuses 5 and 10, the driver's car is drawn with a dotted line to the
                    // pickup point.
                    if (orderModel.getOrderStatus() == 5 || orderModel.getOrderStatus() == 10) {
                        // The pickup point defaults to the order start, swapped to latitude first.
                        // When a route is known, its first point replaces it.
                        LatLng startPoint = new LatLng(orderModel.getStartLocation().get(1), orderModel.getStartLocation().get(0));
                        if (list != null && list.size() > 0)
                            startPoint = new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude());
                        mapUtil.drawCarLocation(this, new LatLng(lat, lon), entity.getDirection(), orderModel.getServiceType());
                        mapUtil.drawDottedLine(new LatLng(lat, lon), startPoint);
                    } else {
                        // For any other status the car marker and dotted line are removed. Only
                        // status 15 then draws a trail polyline, with the reported speed, and a
                        // car point.
                        if (mapUtil.getCarMarker() != null) {
                            mapUtil.getCarMarker().remove();
                        }
                        if (mapUtil.getDottedPolyline() != null) {
                            mapUtil.getDottedPolyline().remove();
                        }
                        if (orderModel.getOrderStatus() == 15) {
                            if (mapUtil.getDottedPolyline() != null) {
                                mapUtil.getDottedPolyline().remove();
                            }
                            mapUtil.drawPolyline(new LatLng(lat, lon), speed);
                            mapUtil.drawCarPoint(orderModel.getServiceType(), lat, lon, direction, "", "");
                        }
                    }
                } else if (entity.getType().name().equals(MsgType.VOICE.name())) {
                    // A voice message is parsed again as VoiceMsg from the same JSON. It is played
                    // only when the cached voice setting for this activity is on.
                    VoiceMsg voiceMsg = JSON.parseObject(json, VoiceMsg.class);
                    if (AppCache.getVoiceState(mActivity))
                        voiceManager.init(voiceMsg.getVoiceMessage());
                }
        }
    }
}
