/*
 * Shows one ride order from waiting for a driver to payment, and keeps it current. The order id
 * from the intent drives getOrderDetails, which stores orderModel and posts message 0 to mHandler
 * so bindDataForView and setViewForOrderStatus redraw the panels on the main thread for the
 * numeric status (1, 5, 10, 15, 25, 30, 34, 35). Socket events in onReceiveEvent trigger new
 * fetches on status changes. Driver LOCATION events draw the map: a route to the pickup while the
 * driver approaches, a dotted line once arrived, and a moving car on a planned route during the
 * trip. MapNaviUtil reports planned routes back through the onMapNaviAllPoints callbacks, which
 * fill list and set isNaviSucceed. Payment runs through payOrder and then WeChat (closed by a
 * broadcast receiver), Alipay (a worker thread posting message 1120 to mHandler) or balance.
 */
package com.dratetix.passenger.activity.car.online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.car.CostDetailsActivity;
import com.dratetix.passenger.activity.car.SearchAddressAct;
import com.dratetix.passenger.activity.car.SeekHelpAct;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.impl.CarImpl;
import com.dratetix.passenger.map.MapNaviUtil;
import com.dratetix.passenger.map.MapUtil;
import com.dratetix.passenger.map.NavigatUtil;
import com.dratetix.passenger.model.OrderModel;
import com.dratetix.passenger.model.PayResult;
import com.dratetix.passenger.model.PointModel;
import com.dratetix.passenger.model.RechargeModel;
import com.dratetix.passenger.model.ShareModel;
import com.dratetix.passenger.model.WXRechargeModel;
import com.dratetix.passenger.netty.PushClient;
import com.dratetix.passenger.netty.module.LocationMsg;
import com.dratetix.passenger.netty.module.MsgType;
import com.dratetix.passenger.util.ILog;
import com.dratetix.passenger.util.LogUtil;
import com.dratetix.passenger.util.StringUtils;
import com.dratetix.passenger.util.ToastUtil;
import com.dratetix.passenger.util.eventbus.EventCode;
import com.dratetix.passenger.util.eventbus.EventMessage;
import com.dratetix.passenger.util.imageloader.ImageUtil;
import com.dratetix.passenger.view.CircleImageView;
import com.dratetix.passenger.view.dialog.CancelDialog;
import com.dratetix.passenger.view.dialog.InputDialog;
import com.dratetix.passenger.view.dialog.NoDriverDialog;
import com.dratetix.passenger.view.dialog.PayPswDialog;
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
 * @className OrderActivity
 * @describe 订单详情（等待接单、行程中、行程结束）
 */
public class OrderActivity extends TFBaseActivity implements MapNaviUtil.onMapNaviAllPoints{

    /**
     * Map view whose lifecycle this activity forwards by hand: onCreate in initData, onPause and
     * onDestroy below.
     */
    @ViewInject(id =  R.id.mapView)
    private MapView mapView;
    @ViewInject(id = R.id.ll_option) private LinearLayout ll_option;//状态栏
    @ViewInject(id = R.id.im_location) private ImageView im_location;
    /**
     * The click string names the handler method toTelPhoneClick below, so the two must be renamed
     * together; the same holds for every click attribute in these fields.
     */
    @ViewInject(id = R.id.im_tel,click = "toTelPhoneClick") private ImageView im_tel;//显示联系电话
    @ViewInject(id = R.id.tv_taxi_flag) private TextView tv_taxi_flag;
    @ViewInject(id = R.id.tv_daijiao_flag) private TextView tv_daijiao_flag;
    @ViewInject(id = R.id.tv_taxi) private TextView tv_taxi;
    @ViewInject(id = R.id.tv_start_time) private TextView tv_start_time;
    @ViewInject(id = R.id.tv_start_address) private TextView tv_start_address;
    @ViewInject(id = R.id.tv_end_address) private TextView tv_end_address;
    /**
     * Its measured height is passed to mapUtil.drawLine each time a route or track is drawn.
     */
    @ViewInject(id = R.id.ll_interOrderBottom) private ViewGroup ll_interOrderBottom;//联系服务,取消,求助,修改终点的布局
    @ViewInject(id = R.id.ll_order_finish) private LinearLayout ll_order_finish;//确认订单,投诉司机的布局
    @ViewInject(id = R.id.ll_contact_service,click = "toContactServiceClick") private LinearLayout ll_contact_service;//联系服务布局
    @ViewInject(id = R.id.ll_order_change_end,click = "toChangeEndClick") private LinearLayout ll_order_change_end;//修改终点布局
    @ViewInject(id = R.id.ll_order_help,click = "toOrderHelpClick") private LinearLayout ll_order_help;//求助布局

    @ViewInject(id = R.id.tv_order_change_end) private TextView tv_order_change_end;//修改终点,投诉司机的文字
    @ViewInject(id = R.id.tv_cancel_order,click = "toCancelOrderClick") private TextView tv_cancel_order;//取消按钮

    @ViewInject(id = R.id.tv_toRecharge,click = "toReChargeClick") private TextView tv_toRecharge;//去付款
    @ViewInject(id = R.id.tv_free_details,click = "toFreeDetailsClick") private TextView tv_free_details;//费用明细
    @ViewInject(id = R.id.tv_free) private TextView tv_free;//费用

    @ViewInject(id = R.id.ll_order_share, click = "toShareOrderClick") private LinearLayout ll_order_share;//分享行程

    @ViewInject(id = R.id.im_order_change_end) private ImageView im_order_change_end;
    @ViewInject(id = R.id.im_chart) private ImageView im_chart;//联系司机

    @ViewInject(id = R.id.pop_layout) private RelativeLayout pop_layout;//弹层布局


    // 下单成功页面的相关控件
    @ViewInject(id = R.id.ll_navigation_info) private LinearLayout ll_navigation_info;
    @ViewInject(id = R.id.ll_waiting) private LinearLayout ll_waiting;//等待抢单动画
    @ViewInject(id = R.id.rel_waiting_driver) private RelativeLayout rel_waiting_driver;//司机头像等信息布局
    @ViewInject(id = R.id.im_driver_heat) private CircleImageView im_driver_heat;//司机头像
    @ViewInject(id = R.id.tv_driver_name) private TextView tv_driver_name;//司机昵称
    @ViewInject(id = R.id.tv_order_numb) private TextView tv_order_numb;//订单量
    @ViewInject(id = R.id.tv_car_msg) private TextView tv_car_msg;//车辆信息
    @ViewInject(id = R.id.tv_remainingMileage) private TextView tv_remainingMileage;//剩余公里
    @ViewInject(id = R.id.tv_remainingTime) private TextView tv_remainingTime;//剩余时间
    @ViewInject(id = R.id.rsv) private RatingStarView rsv;//司机评价
    @ViewInject(id = R.id.tv_order_time) private TextView tv_order_time;//下单时间
    @ViewInject(id = R.id.tv_car_type) private TextView tv_car_type;//车型
    @ViewInject(id = R.id.rl_notice) private RelativeLayout rl_notice;//温馨提示
    @ViewInject(id = R.id.rl_free_details) private RelativeLayout rl_free_details;
    @ViewInject(id = R.id.tv_notice) private TextView tv_notice;//提示
    @ViewInject(id = R.id.tv_daijiao_flag2) private TextView tv_daijiao_flag2;

    /**
     * Draws markers, route lines, the dotted pickup line and the moving car on mapView.
     */
    private MapUtil mapUtil;
    /**
     * Plans driving routes and hands the points to the onNaviAllPoint callbacks, because
     * getNavPointList and the status-15 LOCATION branch register this activity as its listener.
     */
    private MapNaviUtil mapNaviUtil;
    /**
     * Rebuilt on every driver LOCATION message while the status is 5, to route from the driver to
     * the pickup; destroyed at status 10 and in onDestroy.
     */
    private NavigatUtil navigatUtil;
    /**
     * Latest order from getOrderDetails; null until the first fetch succeeds, which is why the
     * click handlers and the socket branch check it first.
     */
    private OrderModel orderModel;
    private AccountImpl accountImpl;
    private String oderId;
    /**
     * Last passenger fix from EVENT_LOCATION; null until one arrives, so the help button does
     * nothing before that.
     */
    private AMapLocation location;
    //是否绘制了起点marker
    private boolean	isLoc = false;
    //规划路线的所有点
    private List<NaviLatLng> list = new ArrayList<NaviLatLng>();
    /**
     * Stays true until the first driver LOCATION message in status 15 starts planning from the
     * driver to the destination; clearing it makes that planning run once and lets
     * onNaviAllPointSucceedCallBack set isNaviSucceed.
     */
    private boolean isFirst = true;
    //地图规划路线是否成功执行标志
    private boolean isNaviSucceed = false;
    //手动输入费用dialog
    private InputDialog inputDialog;
    //0=查询详情，1=行程中规划路线
    private int drawLineType = 0;
    //是否绘制路线成功
    private boolean drawLineSucceed = false;

    //微信支付
    private wxPayReceiver wxPayReceiver;
    /**
     * Set only when an ORDER_CANCEL socket message arrives, so the status-30 view closes the
     * screen for a live cancellation but stays open when an already cancelled order is opened.
     */
    private Boolean showFlag = false;

    //支付弹窗
    private PayPopup payPopup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    protected void initData() {
        // The order id comes either from an "extraMap" JSON string under the key "OderId" or from
        // a plain extra with the same key.
        setTitleName("等待司机接单");
        String jsonStr = getIntent().getStringExtra("extraMap");
        if(!StringUtils.isEmpty(jsonStr)){
            JSONObject jsonObject = JSON.parseObject(jsonStr);
            oderId = jsonObject.getString("OderId");
        }
        else {
            oderId = getIntent().getExtras().getString("OderId");
        }

        accountImpl = new AccountImpl(this);
        mapView.onCreate(savedInstanceState);
        mapUtil = new MapUtil();
        mapNaviUtil = new MapNaviUtil();
        // Map helpers are set up before the first fetch, because the fetch callbacks draw through
        // mapUtil and mapNaviUtil.
        mapUtil.init(mapView, this);
        mapUtil.setOnMapClickListener(null);
        // Task type 1 lets an order already in status 15 plan its route on first load.
        getOrderDetails(1);
    }

    /**
     * 获取订单详情
     */
    private void getOrderDetails(int taskType){
        // When the fetch succeeds, the order is stored and message 0 makes mHandler call
        // bindDataForView. Route planning starts when list is empty and the status is below 15,
        // for example status 5 on first load; or when taskType is 1 and the status is 15, for
        // example after the destination changed. A socket-driven refresh at status 15 uses
        // taskType 0 and plans nothing.
        accountImpl.getOrderDetails(oderId, new ActionCallbackListener<OrderModel>() {
            @Override
            public void onSuccess(OrderModel model) {
                orderModel = model;
                mHandler.sendEmptyMessage(0);
                if(list.size() == 0 && model.getOrderStatus() < 15){
                    //规划订单的所有坐标点
                    getNavPointList(model);
                }
                if(taskType == 1 && model.getOrderStatus() == 15) {
                    //规划订单的所有坐标点
                    getNavPointList(model);
                    // Reset after the new plan starts so that the car is not drawn on the stale
                    // route before the success callback sets it again.
                    isNaviSucceed = false;
                }
            }

            @Override
            public void onFailure(String event) {
                // On failure the previous orderModel and views stay as they were.
                showToast(event);
            }

        });
    }

    /**
     * Location lists hold longitude at index 0 and latitude at index 1, so LatLng is built from
     * get(1) then get(0); this holds for every start and end location in this class.
     */
    private void getNavPointList(OrderModel model){
        //规划订单的所有坐标点
        mapNaviUtil.initNavi(OrderActivity.this,new LatLng(model.getStartLocation().get(1),
                model.getStartLocation().get(0)),new LatLng(model.getEndLocation().get(1),
                model.getEndLocation().get(0)));
        mapNaviUtil.setOnMapNaviAllPoints(this);
    }

    public void toTitle(View view){
        // Refreshes with taskType 0, so it redraws the views but never starts route planning.
        getOrderDetails(0);
    }

    private void bindDataForView(OrderModel model){
        // Fills the shared fields first and calls setViewForOrderStatus last, so the status can
        // override defaults, such as hiding the phone icon that is made visible here.
        if(model == null) return;
        im_tel.setVisibility(View.VISIBLE);
        tv_start_time.setText(model.getOrderTimeStr());
        tv_start_address.setText(model.getStartAddress());
        tv_end_address.setText(model.getEndAddress());
        // The substitution flags are only hidden when 0 and never made visible again here, so they
        // keep their layout visibility otherwise.
        if(model.getSubstitutionFlag() == 0){
            tv_daijiao_flag.setVisibility(View.GONE);
        }
        tv_taxi.setText(model.getDabiaoStr());
        tv_driver_name.setText(model.getNickname());
        ImageUtil.loadHeat(model.getUserHeader(),im_driver_heat);
        rsv.setRating(model.getEvaluation());
        tv_order_numb.setText(model.getOrderCount()+"单");
        // Car line reads plate, space, colour, dash, brand.
        tv_car_msg.setText(model.getCarPlateNumber()+" "+model.getCarColor()+"-"+model.getCarBrandName());
        tv_order_time.setText(model.getOrderTimeStr());
        if(model.getSubstitutionFlag() == 0){
            tv_daijiao_flag2.setVisibility(View.GONE);
        }
        tv_taxi_flag.setText(model.getDabiaoStr() == null ? "":model.getDabiaoStr());

        // The span runs from 0 to length minus one, which styles the amount and leaves the
        // trailing 元 plain; for "23.5元" (length 5) it covers "23.5".
        String numbs = model.getPayAmount()+"元";
        SpannableString styledMsg=new SpannableString(numbs);
        styledMsg.setSpan(new TextAppearanceSpan(this, R.style.txt_color), 0, numbs.length()-1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_free.setText(styledMsg, TextView.BufferType.SPANNABLE);
        setViewForOrderStatus(model);
    }

    public void toCancelOrderClick(View view){
        SpannableString styledMsg=new SpannableString("是否确定取消订单？");
        CancelDialog commonDialog = new CancelDialog(this);
        commonDialog.setMsg(styledMsg);
        commonDialog.show();
        // Cancellation happens only after the dialog reports completion; cancelOrder closes the
        // screen on success.
        commonDialog.setFinishedListener(s->{
            cancelOrder();
        });
    }

    public void toShareOrderClick(View view){
        // Fetches share data for this order, then shares it through WXShareUtils; a failure only
        // shows a toast.
        accountImpl.getShareTripUrl(oderId, new ActionCallbackListener<ShareModel>() {
            @Override
            public void onSuccess(ShareModel model) {
                shareToWX(model);
            }

            @Override
            public void onFailure(String event) {
                showToast(event);
            }

        });
    }

    private void shareToWX(ShareModel model){
        String img = model.getPicUrl();
        // A picture path without "http" in it is treated as relative and gets the fixed prefix;
        // any path containing "http" is used as given.
        if(!img.contains("http")){
            img = "http://car.example/shareCarPic" +model.getPicUrl();
        }
        new WXShareUtils().share(model.getTitle(),model.getDescription(),model.getRestUrl(),img);
    }

    /**
     * @Thread name：toOrderHelpClick
     * @Thread parameter：
     * @Return 求助
     */
    public void toOrderHelpClick(View view)
    {
        // The help screen needs the passenger's coordinates, so the tap is ignored until the first
        // location event has arrived.
        if(location == null) return;
        getExtras().putDouble("lat",location.getLatitude());
        getExtras().putDouble("lon",location.getLongitude());
        // The order id is read from orderModel, so this runs only once a location and an order
        // have both been loaded.
        getExtras().putString("orderId",orderModel.getOrderId());
        startActivity(SeekHelpAct.class);
    }
    /**
     * @Thread name：toFreeDetailsClick
     * @Thread parameter：
     * @Return 费用明细
     */
    public void toFreeDetailsClick(View view){
        // Cost details are keyed by the same order id that opened this screen.
        getExtras().putString("OderId", oderId);
        startActivity(CostDetailsActivity.class);
    }
    /**
     * @Thread name：toReChargeClick
     * @Thread parameter：
     * @Return 跳转支付界面
     */

    public void toReChargeClick(View view) {

        // At status 34 this button reads 评价司机, so it opens EvaluatePopup in mode 0, and closing it
        // returns RESULT_OK and finishes. Any other status opens the pay popup.
        if(orderModel.getOrderStatus() == 34) {
            EvaluatePopup evaluatePopup = new EvaluatePopup(this, 0,orderModel);
            evaluatePopup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            evaluatePopup.setOnSelectCarCallBack(()->{
                setResult(RESULT_OK);
                finish();
            });
        }
        else {
            payPopup =  new PayPopup(this,orderModel);
            payPopup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            payPopup.setOnSelectCarCallBack(new PayPopup.onSelectCarCallBack() {
                @Override
                public void onSelectCallback(int payWay, boolean usePsw) {
                    // The popup's payWay index is 0 for WeChat, 1 for Alipay and 2 for balance,
                    // matching the branches in payOrder; only balance with usePsw asks for a
                    // password first.
                    if(payWay == 2){      //余额支付
                        if(usePsw) showPswDialog();
                        else payOrder(payWay,"");
                    }
                    else  payOrder(payWay,"");
                }
            });
        }
    }
    /**
     * @Thread name：toContactServiceClick
     * @Thread parameter：
     * @Return 联系客服
     */
    public void toContactServiceClick(View view){
        // Offers the staff number from the application and opens the dialer with it on confirm;
        // ACTION_DIAL only fills in the number and places no call.
        TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.setTitleText("是否拨打客服电话");
        dialog.setMsgText(TFApplication.getInstance().getStaffNumber());
        dialog.setOkButton("拨打");
        dialog.setCancelButton("取消");
        dialog.show();
        dialog.setDialogInterface(()->{
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + TFApplication.getInstance().getStaffNumber())));
        });
    }

    /**
     * @Thread name：showNotice
     * @Thread parameter：
     * @Return 提示dialog，确定或返回后关闭界面
     */
    private void showNotice(String title,String msg){
        // The confirm and the back button both close the screen.
        TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.setTitleText(title);
        dialog.setMsgText(msg);
        dialog.setOkButton("确定");
        dialog.setCancelButton("返回");
        dialog.show();
        dialog.setDialogInterface(()->{
            finish();
        });
        dialog.setDialogCancelInterface(()->{
            finish();
        });
    }

    /**
     * @Thread name：toTelPhoneClick
     * @Thread parameter：
     * @Return 联系司机
     */
    public void toTelPhoneClick(View view){
        // Dials the phone number carried by the loaded order; nothing happens before the first
        // fetch.
        if(orderModel == null) return;
        String number = "tel:"+orderModel.getPhone();
        Intent intent =new Intent(Intent.ACTION_DIAL,Uri.parse(number));
        startActivity(intent);
    }
    /**
     * @Thread name：toChangeEndClick
     * @Thread parameter：
     * @Return 修改终点
     */
    public void toChangeEndClick(View view){

        if(orderModel == null) return;

        // The button's meaning follows the status. For 5 and 10 it cancels the order after
        // confirmation, for 25, 34 and 35 (labelled 投诉司机) it opens EvaluatePopup in mode 1, and
        // for 15 it picks a new destination. Other statuses do nothing.
        if(orderModel.getOrderStatus() == 5 ||
                orderModel.getOrderStatus() == 10){

            SpannableString styledMsg=new SpannableString("是否确定取消订单？");
            CancelDialog commonDialog = new CancelDialog(this);
            commonDialog.setMsg(styledMsg);
            commonDialog.show();
            commonDialog.setFinishedListener(s->{
                cancelOrder();
            });
        }
        else if(orderModel.getOrderStatus() == 25 || orderModel.getOrderStatus() == 34 || orderModel.getOrderStatus() == 35){
            new EvaluatePopup(this, 1,orderModel).showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        else if(orderModel.getOrderStatus() == 15){
            // Opens the address search with the current destination and its coordinates (TAG 1,
            // index 0); the chosen place comes back under request code 1002 in onActivityResult.
            getExtras().putInt("TAG",1);
            getExtras().putString("Address",orderModel.getEndAddress());

            getExtras().putDouble("lat",orderModel.getEndLocation().get(1));
            getExtras().putDouble("lon",orderModel.getEndLocation().get(0));
            getExtras().putInt("index",0);
            startActivityForResult(SearchAddressAct.class,1002);
        }

    }

    /**
     * Each case touches only the views it names, so views set by an earlier status stay as left;
     * for example going from 1 to 5 hides the waiting animation and shows the driver panel.
     * Statuses not listed leave the layout unchanged.
     */
    private void setViewForOrderStatus(OrderModel model) {

        switch (model.getOrderStatus()){
            case 1:
                //等待接单
                setTitleName("等待司机接单");
                ll_waiting.setVisibility(View.VISIBLE);
                rel_waiting_driver.setVisibility(View.GONE);
                break;
            case 5:
                //等待司机
                setTitleName("等待接驾");
                ll_waiting.setVisibility(View.GONE);
                rel_waiting_driver.setVisibility(View.VISIBLE);
                ll_navigation_info.setVisibility(View.VISIBLE);
                ll_order_help.setVisibility(View.GONE);
                ll_contact_service.setVisibility(View.GONE);
                ll_order_finish.setVisibility(View.GONE);
                // Removes the waiting marker drawn at the start point while the status was 1.
                mapUtil.hideWaitingMarker();
                break;

            case 10:
                //司机到达
                setTitleName("司机已到达");
                ll_waiting.setVisibility(View.GONE);
                rel_waiting_driver.setVisibility(View.VISIBLE);
                ll_navigation_info.setVisibility(View.GONE);
                ll_order_help.setVisibility(View.GONE);
                ll_contact_service.setVisibility(View.GONE);
                ll_order_finish.setVisibility(View.GONE);
                tv_notice.setText("司机已到达上车地点等候，请准时上车。若您改变行程，可联系司机取消");
                // At arrival the route planners are released; later LOCATION messages in status 10
                // draw a dotted line instead.
                if(mapNaviUtil != null) mapNaviUtil.destroy();
                //销毁地图查询路线导航对象
                if(navigatUtil != null) navigatUtil.destroy();
                break;

            case 15:
                //行程中
                setTitleName("行程中");
                tv_notice.setText("安途出行提醒您，行程中安全第一，请系好安全带，祝您旅程愉快！");
                ll_waiting.setVisibility(View.GONE);
                rel_waiting_driver.setVisibility(View.VISIBLE);
                ll_contact_service.setVisibility(View.GONE);
                ll_navigation_info.setVisibility(View.GONE);
                ll_order_help.setVisibility(View.VISIBLE);
                tv_order_change_end.setText("修改终点");
                im_order_change_end.setImageResource(R.mipmap.icon_change);
                ll_order_finish.setVisibility(View.GONE);
                // Redraws the start icon, because the trip view keeps the pickup point visible.
                mapUtil.drawStartPointIcon(new LatLng(orderModel.getStartLocation().get(1),
                        orderModel.getStartLocation().get(0)));
                break;

            case 25:
                //行程结束
                setTitleName("行程结束");
                rl_notice.setVisibility(View.GONE);
                ll_navigation_info.setVisibility(View.GONE);
                ll_contact_service.setVisibility(View.VISIBLE);
                ll_order_finish.setVisibility(View.VISIBLE);
                tv_order_change_end.setText("投诉司机");
                im_order_change_end.setImageResource(R.mipmap.icon_tousu);
                // When the virtual number flag is "1", the driver phone icon is hidden; the same
                // check is repeated for 30, 34 and 35.
                if(model.getVirtualNumberFlag().equals("1")){
                    im_tel.setVisibility(View.GONE);
                }
                // Finished trips load the recorded driver track and draw it in place of a planned
                // route.
                getDriverTrack();
                break;

            case 30:
                //订单已取消
                setTitleName("订单已取消");
                ll_waiting.setVisibility(View.GONE);
                rel_waiting_driver.setVisibility(View.GONE);
                if(model.getVirtualNumberFlag().equals("1")){
                    im_tel.setVisibility(View.GONE);
                }
                // Closes the screen only when the cancellation came in live through ORDER_CANCEL;
                // showFlag is reset so the close happens once.
                if(showFlag){
                    showFlag = false;
                    mapUtil.waitingPointMarkerRemove();
                    finish();
                }
                break;

            case 34:
                //行程结束
                setTitleName("行程结束");
                rl_notice.setVisibility(View.GONE);
                ll_contact_service.setVisibility(View.VISIBLE);
                ll_order_finish.setVisibility(View.VISIBLE);
                tv_order_change_end.setText("投诉司机");
                // Relabels the pay button, and toReChargeClick then opens the evaluation instead
                // of payment for this status.
                tv_toRecharge.setText("评价司机");
                im_order_change_end.setImageResource(R.mipmap.icon_tousu);
                if(model.getVirtualNumberFlag().equals("1")){
                    im_tel.setVisibility(View.GONE);
                }
                getDriverTrack();
                break;

            case 35:
                //订单已完成
                setTitleName("订单已完成");
                rl_notice.setVisibility(View.GONE);
                ll_contact_service.setVisibility(View.VISIBLE);
                ll_order_finish.setVisibility(View.VISIBLE);
                tv_order_change_end.setText("投诉司机");
                im_order_change_end.setImageResource(R.mipmap.icon_tousu);
                // A completed order needs no payment, so the pay button is hidden.
                tv_toRecharge.setVisibility(View.GONE);
                if(model.getVirtualNumberFlag().equals("1")){
                    im_tel.setVisibility(View.GONE);
                }
                getDriverTrack();
                break;
            default:break;
        }
    }

    /**
     * @Thread name：changeTravelEndAddress
     * @Thread parameter：
     * @Return 修改终点
     */
    private void changeTravelEndAddress(PoiItem poiItem) {
        // Sends the new address and coordinates as a JSON body. On success the old route points
        // and polyline are cleared and the order is fetched with taskType 1, so a status-15 order
        // plans a route to the new destination.
        Map<String,Object> maps = new HashMap<>();
        maps.put("address",poiItem.getTitle());
        maps.put("lat",poiItem.getLatLonPoint().getLatitude());
        maps.put("lon",poiItem.getLatLonPoint().getLongitude());
        maps.put("orderId",oderId);
        accountImpl.changeTravelEndAddress(JSON.toJSONString(maps), new ActionCallbackListener<String>() {

            @Override
            public void onSuccess(String event) {
                list.clear();
                mapUtil.clearPolyLine();
                getOrderDetails(1);
            }

            @Override
            public void onFailure(String event) {
                showToast(event);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume goes through mapUtil, while pause and destroy call mapView directly.
        mapUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Builds a LOCATION message addressed to the order's driver from the last passenger fix and
     * sends it through PushClient. It reads orderModel and location without checks, so callers
     * must have both set, as the EVENT_LOCATION branch ensures.
     */
    private void sendPassengerLocation() {
        LocationMsg msg = new LocationMsg();
        msg.setConnectUser(orderModel.getDriverId());
        // Devices from API 26 (O) send the bearing, and older devices send 0 as the
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            msg.setDirection(location.getBearing());
        }
        else {
            msg.setDirection(0f);
        }
        msg.setLatitude(location.getLatitude());
        msg.setLongitude(location.getLongitude());
        // cdType 1 and the current user id as client id are sent with every passenger location.
        msg.setCdType(1);
        msg.setType(MsgType.LOCATION);
        msg.setClientId(AppCache.getUserId(this));
        PushClient.custatusSend(msg);
    }
    /**
     * @Thread name：cancelOrder
     * @Thread parameter：
     * @Return 取消订单
     */
    private void cancelOrder(){
        // On success the screen closes; on failure a toast shows and the screen stays.
        accountImpl.cancelOrder(oderId, new ActionCallbackListener<OrderModel>() {
            @Override
            public void onSuccess(OrderModel model) {
                finish();
            }

            @Override
            public void onFailure(String event) {
                showToast(event);
            }

        });
    }

    /**
     * 路线规划数据异常执行动作
     */
    @Override
    public void onNaviAllPointFailedCallBack() {
        // Only a toast; list stays empty, so a later fetch with a status below 15 plans again.
        showToast("路径规划失败");

    }

    /**
     * 路线规划数据正常执行动作
     * @param points 驾车路线点位置集合
     */
    @Override
    public void onNaviAllPointSucceedCallBack(List<NaviLatLng> points) {
        // Stores the planned points; the status-10 dotted line uses the first of them. Drawing is
        // posted as a message with no delay, so it runs after this callback returns.
        list = points;
        new Handler() {   //通过Handler绘制规划路线
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mapUtil.drawLine(points, 0, true, ll_interOrderBottom.getMeasuredHeight());
                // isLoc limits the start marker to one draw, and only an order still at status 1
                // gets the waiting marker.
                if(!isLoc){  //当isLoc为false时说明起点marker还没有绘制
                    isLoc = true; //只绘制一次起点marker
                    if(orderModel.getOrderStatus() == 1){
                        //绘制起点marker
                        mapUtil.
                        waitingPointMarker(new LatLng(orderModel.getStartLocation().get(1),
                                orderModel.getStartLocation().get(0)),"", orderModel.getOrderTimeStr());
                    }
                }
            }
        }.sendEmptyMessageDelayed(0,0);
        // isNaviSucceed becomes true only after isFirst was cleared by the status-15 LOCATION
        // branch, so the moving car is drawn only on the driver-to-destination plan.
        if(!isFirst){
            isNaviSucceed = true;
        }
        mapUtil.drawStartPointIcon(new LatLng(orderModel.getStartLocation().get(1),
                orderModel.getStartLocation().get(0)));
    }

    /**
     * Total length and time of the plan are not used on this screen.
     */
    @Override
    public void onNaviAllLengthAndTimeLatLng(int allLength,int allTime,NaviLatLng end) {

    }
    /**
     * The dialog is created once and reused; it is shown on ORDER_THK_AMOUNT messages. OK submits
     * the entered amount for this order through CarImpl, and Cancel cancels the whole order.
     */
    private void showInputDialog(){
        if(inputDialog == null){
            inputDialog = new InputDialog(mActivity);
            inputDialog.setOkButton("确定");
            inputDialog.setInputDialogInterface(new InputDialog.InputDialogInterface() {
                @Override
                public void OkListener(String event) {
                    CarImpl carImpl = new CarImpl(OrderActivity.this);
                    carImpl.addThkAmountOrder(orderModel.getOrderId(), event, new ActionCallbackListener<ReturnEntity>() {
                        @Override
                        public void onSuccess(ReturnEntity model) {
                            showToast("添加成功");
                        }

                        @Override
                        public void onFailure(String event) {showToast(event);
                        }

                    });
                }

                @Override
                public void CancelListener() {
                    cancelOrder();
                }
            });
        }
        inputDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Releases both route planners and the map, and unregisters the WeChat receiver only if
        // toWXPay left one registered.
        super.onDestroy();
        if(mapNaviUtil != null) mapNaviUtil.destroy();
        //销毁地图查询路线导航对象
        if(navigatUtil != null) navigatUtil.destroy();
        mapView.onDestroy();
        if (wxPayReceiver != null) unregisterReceiver(wxPayReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1001 carries a CouponId that goes into the open pay popup, so payPopup must
        // exist from toReChargeClick.
        if(requestCode == 1001 && resultCode == RESULT_OK){
            Bundle bundle = data.getExtras();
            String couponId = bundle.getString("CouponId");
            payPopup.setCouponId(couponId);
        }
        else if(requestCode == 1002 && resultCode == RESULT_OK){
            ILog.p("OrderActivity---onActivityResult----mapNaviUtil != null");
            // The running planner is destroyed before the end changes, because
            // changeTravelEndAddress ends in a new plan through getOrderDetails(1).
            mapNaviUtil.destroy();
            PoiItem poiItem = data.getExtras().getParcelable("Addr");
            changeTravelEndAddress(poiItem);
        }
    }

    private void showPswDialog(){

        PayPswDialog dialog = new PayPswDialog(this);
        // The entered password is sent with balance payment, index 2.
        dialog.setFinishedListener(psd->{
            payOrder(2,psd);     ///余额支付
        });
        dialog.show();
    }

    private void payOrder(int payWay,String psw){
        Map<String,Object> maps = new HashMap<>();
        maps.put("orderId",orderModel.getOrderId());
        // The server code is the popup index plus one: 0 (WeChat) becomes 1, 1 (Alipay) becomes 2,
        // and 2 (balance) becomes 3.
        maps.put("payWay",payWay+1);            //1：微信支付 2：支付宝支付 3：余额支付
        maps.put("truePay",1);
        // Sent as an empty string unless the balance path asked for a password.
        maps.put("password",psw);                 //余额支付时密码
        new AccountImpl(this).payOder(JSON.toJSONString(maps), new ActionCallbackListener<RechargeModel>() {
            @Override
            public void onSuccess(RechargeModel model) {
                // The branch uses the local index: WeChat launches the SDK request, Alipay the
                // Alipay task, and balance is already paid, so the screen returns RESULT_OK.
                if(payWay == 0){
                    toWXPay(model.getMapWX());
                }
                else if(payWay == 1){
                    aliPay(model);
                }
                else{    //余额支付
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(String event) {
                showToast(event);
            }

        });
    }

    private void toWXPay(WXRechargeModel mapWX){
        // Any earlier receiver is unregistered first, so at most one listens for "wx_pay_action".
        if (wxPayReceiver != null) unregisterReceiver(wxPayReceiver);
        wxPayReceiver = new wxPayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_pay_action");
        registerReceiver(wxPayReceiver, intentFilter);
        TFApplication.mWxApi.registerApp("YOUR_WX_APP_ID");
        // The request is filled from the server's signed prepay fields, with the fixed package
        // value "Sign=WXPay" that the WeChat pay SDK expects, and sent from a new thread.
        Runnable payRunnable = () -> {
            PayReq request = new PayReq();
            request.appId = mapWX.getAppid();
            request.partnerId = mapWX.getPartnerid();
            request.prepayId = mapWX.getPrepayid();
            request.packageValue = "Sign=WXPay";
            request.nonceStr = mapWX.getNoncestr();
            request.timeStamp = mapWX.getTimestamp();
            request.extData = mapWX.getExtdata();
            request.sign = mapWX.getSign();
            TFApplication.mWxApi.sendReq(request);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    class  wxPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast on the action is taken as the end of payment. The field is nulled so
            // that onDestroy does not unregister it a second time, and the screen closes.
            unregisterReceiver(wxPayReceiver);
            wxPayReceiver = null;
            setResultCode(RESULT_OK);
            finish();
        }
    }
    /**
     * Created with the activity on the main thread, so both the Alipay result (1120, from a worker
     * thread) and the order binding (0, from the fetch callback) touch views there.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1120: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    LogUtil.i(TAG, resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    String string = null;
                    if (TextUtils.equals(resultStatus, "9000")) {
                        setResult(RESULT_OK);
                        finish();
                        string = "支付成功";
                    } else {
                        // 6001 shows a cancellation message; any other non-success status shows a
                        // generic failure.
                        string = "6001".equals(resultStatus) ? "您取消了支付" : "支付失败";
                    }
                    ToastUtil.showToast(OrderActivity.this, string);
                    break;
                }
                case 0:{
                    bindDataForView(orderModel);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * payV2 blocks until the Alipay flow returns, so it runs on a new thread and sends its result
     * map to mHandler as message 1120.
     */
    private void aliPay(RechargeModel model){
        String charge = model.getCharge();
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(OrderActivity.this);
            Map<String, String> result = alipay.payV2(charge, true);
            LogUtil.i("msp", result.toString());

            Message msgAli = new Message();
            msgAli.what = 1120;
            msgAli.obj = result;
            mHandler.sendMessage(msgAli);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 获取司机行驶轨迹并绘制
     */
    private void getDriverTrack(){
        // Parses the track's point JSON into coordinates and draws them after a 20 ms delay. A
        // null entity, an empty or missing point list and a failed request all draw nothing.
        drawLineType = 0;
        Map<String,Object> maps = new HashMap<>();
        maps.put("orderId",orderModel.getOrderId());
        new AccountImpl(this).getDriverTrack(JSON.toJSONString(maps), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity model) {
                if(model != null){
                    List<PointModel> lst =
                            JSON.parseArray(model.getPoints(),PointModel.class);
                    if(lst != null && lst.size() > 0){


                        // This local list hides the field, so the planned route points in the
                        // field are not replaced by the track.
                        List<NaviLatLng> list = new ArrayList<>();
                        for(PointModel pointModel : lst){
                            list.add(new NaviLatLng(pointModel.getLat(),pointModel.getLng()));
                        }

                        new Handler() {   //延时绘制轨迹路线
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                mapUtil.drawLine(list, 0, true, ll_interOrderBottom.getMeasuredHeight());
                            }
                        }.sendEmptyMessageDelayed(0,20);
                    }
                }
            }

            @Override
            public void onFailure(String event) {

            }
        });
    }

    @Override
    public void onReceiveEvent(EventMessage message) {
        super.onReceiveEvent(message);

        switch (message.getCode()){

            case EventCode.EVENT_LOCATION:
                // The fix is always stored for the help button, but it is forwarded to the driver
                // only while the map's location listener is set and the status is above 5 and
                // below 25, which among the handled codes means 10 and 15.
                AMapLocation location = (AMapLocation) message.getData();
                this.location = location;
                if(location != null){
                    if(mapUtil.getOnLocationChangedListener() != null){
                        if(orderModel != null && orderModel.getOrderStatus() > 5 &&
                                orderModel.getOrderStatus() < 25) {
                            sendPassengerLocation();
                        }
                    }
                }
                break;

            case EventCode.EVENT_SOCKET:

                String orderStatusStr = (String) message.getData();
                //订单状态的通信消息
                ILog.p("orderStatusStr = "+orderStatusStr);
                LocationMsg orderStateMsg = JSONObject.parseObject(orderStatusStr,LocationMsg.class);
                //判断是否是这个订单发送过来的通信
                if(orderModel == null) return;
                if(orderStateMsg == null || TextUtils.isEmpty(orderStateMsg.getOrderId())) return;
                if(!orderStateMsg.getOrderId().equals(orderModel.getOrderId())) return;

                // Status messages (receive, arrive, start, end) all refetch with taskType 0, and
                // setViewForOrderStatus then switches the panels.
                if(orderStateMsg.getType().name().equals(MsgType.ORDER_RECIVE.name())){
                    //订单被抢，刷新订单详情
                    getOrderDetails(0);
                }
                else if(orderStateMsg.getType().name().equals(MsgType.ORDER_DRIVER_ARRIVE.name())){
                    getOrderDetails(0);
                }
                else if(orderStateMsg.getType().name().equals(MsgType.ORDER_START.name())){
                    getOrderDetails(0);
                }
                else if(orderStateMsg.getType().name().equals(MsgType.ORDER_END.name())){
                    getOrderDetails(0);
                }
                else if(orderStateMsg.getType().name().equals(MsgType.ORDER_CANCEL.name())){
                    // showFlag is set before the refetch so that the status-30 view closes the
                    // screen.
                    showFlag = true;
                    getOrderDetails(0);
                }
                else if(orderStateMsg.getType().name().equals(MsgType.LOCATION.name())){
                    // Driver position, heading, speed and remaining distance and time pushed by
                    // the driver.
                    double latt = orderStateMsg.getLatitude();
                    double lngg = orderStateMsg.getLongitude();
                    float orientation = orderStateMsg.getDirection();
                    float speed = orderStateMsg.getSpeed();
                    String remainingMileage = orderStateMsg.getRemainingMileage();
                    String remainingTime = orderStateMsg.getRemainingTime();
                    if(orderModel.getOrderStatus() == 5 ||
                            orderModel.getOrderStatus() == 10){
                        //规划司机到乘客的路线
                        if(orderModel.getOrderStatus() == 5){
                            // While the driver approaches, the remaining values are shown with 公里
                            // and 分钟 suffixes, and a new NavigatUtil routes from the driver to the
                            // pickup on every message.
                            tv_remainingMileage.setText(orderStateMsg.getRemainingMileage()+"公里");
                            tv_remainingTime.setText(orderStateMsg.getRemainingTime()+"分钟");
                            if(navigatUtil != null) navigatUtil.destroy();
                            navigatUtil = new NavigatUtil(OrderActivity.this);
                            navigatUtil.init(mapView, new LatLng(latt, lngg),
                                    new LatLng(orderModel.getStartLocation().get(1),
                                            orderModel.getStartLocation().get(0)),
                                    orderModel.getServiceType(), 0);


                        }
                        else{
                            // After arrival the car is drawn with a dotted line to the first
                            // planned point, or to the order's start location when no plan exists.
                            LatLng latLng = new LatLng(orderModel.getStartLocation().get(1),
                                    orderModel.getStartLocation().get(0));
                            if (list.size()>0){
                                latLng = new LatLng(list.get(0).getLatitude(),list.get(0).getLongitude() );
                            }
                            mapUtil.drawCarLocation(OrderActivity.this,new LatLng(latt, lngg),
                                orderStateMsg.getDirection(),orderModel.getServiceType());
                            mapUtil.drawDottedLine(new LatLng(latt, lngg),latLng);
                        }
                    }
                    else if(orderModel.getOrderStatus() == 15){
                        //路线规划完成后，再将这段路线显示在地图上

                        if (mapUtil.getDottedPolyline() != null){
                            // The dotted pickup line from status 10 is removed once the trip is
                            // under way.
                            mapUtil.getDottedPolyline().remove();
                        }
                        // Only the first trip-time position starts planning from the driver to the
                        // destination; that plan's success sets isNaviSucceed.
                        if(isFirst){
                            drawLineType = 1;
                            mapNaviUtil.initNavi(OrderActivity.this,new LatLng(latt,
                                    lngg),new LatLng(orderModel.getEndLocation().get(1),
                                    orderModel.getEndLocation().get(0)));
                            mapNaviUtil.setOnMapNaviAllPoints(this);
                            isFirst = false;
                        }
                        if(isNaviSucceed ){
                            // Until the plan succeeds, positions are ignored; after that each one
                            // extends the polyline and moves the car marker with its remaining
                            // values.
                            mapUtil.drawPolyline(new LatLng(latt,lngg),speed);
                            mapUtil.drawCarPoint(orderModel.getServiceType(),latt,
                                    lngg,orientation,remainingMileage,remainingTime);
                        }
                    }
                }else if(orderStateMsg.getType().name().equals(MsgType.ORDER_THK_AMOUNT.name())){
                    //显示手动输入费用对话框
                    showInputDialog();
                }else if(orderStateMsg.getType().name().equals(MsgType.NO_DRIVER.name())){
                    SpannableString styledMsg = new SpannableString("3");//未分配到司机

                    // Confirming the no-driver dialog cancels the order, which closes the screen
                    // on success.
                    NoDriverDialog dialog = new NoDriverDialog(this);
                    dialog.setMsg(styledMsg);
                    dialog.show();

                    dialog.setFinishedListener(s->{
                        cancelOrder();
                    });
                }
                break;
        }
    }
}
