/*
 * Shows one order that is waiting for payment and lets the passenger pay for it or cancel it.
 * initData reads the order id from the intent and fetches the details. bindDataForView then fills
 * in either the driver card or, for a CHENGJI order in pooling status 90, a waiting panel, and
 * asks MapNaviUtil for a route that comes back through the onMapNaviAllPoints callbacks. Payment
 * goes from the PayPopup index to payOrder and then to WeChat, Alipay or balance handling. A
 * successful payment opens InterOrderActivity and closes this screen with RESULT_OK. orderModel is
 * shared state that the pay, dial and socket handlers read after the first load.
 */
package com.dratetix.passenger.activity.car.intercity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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
import com.alipay.sdk.app.PayTask;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.enums.CarType;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.impl.CarImpl;
import com.dratetix.passenger.map.MapNaviUtil;
import com.dratetix.passenger.map.MapUtil;
import com.dratetix.passenger.model.OrderModel;
import com.dratetix.passenger.model.PayResult;
import com.dratetix.passenger.model.RechargeModel;
import com.dratetix.passenger.model.WXRechargeModel;
import com.dratetix.passenger.netty.module.LocationMsg;
import com.dratetix.passenger.netty.module.MsgType;
import com.dratetix.passenger.util.LogUtil;
import com.dratetix.passenger.util.OrderTimer;
import com.dratetix.passenger.util.ToastUtil;
import com.dratetix.passenger.util.eventbus.EventCode;
import com.dratetix.passenger.util.eventbus.EventMessage;
import com.dratetix.passenger.util.imageloader.ImageUtil;
import com.dratetix.passenger.view.CircleImageView;
import com.dratetix.passenger.view.dialog.BaseDialog;
import com.dratetix.passenger.view.dialog.CancelDialog;
import com.dratetix.passenger.view.dialog.PayPswDialog;
import com.dratetix.passenger.view.popup.PayPopup;
import com.dratetix.passenger.view.ratingstar.RatingStarView;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AwaitPayActivity extends TFBaseActivity implements MapNaviUtil.onMapNaviAllPoints {

    @ViewInject(id = R.id.mapView)
    private MapView mapView;
    @ViewInject(id = R.id.rsv)
    private RatingStarView rsv;
    @ViewInject(id = R.id.im_driver_heat)
    private CircleImageView im_driver_heat;
    @ViewInject(id = R.id.tv_driver_name)
    private TextView tv_driver_name;
    @ViewInject(id = R.id.tv_order_numb)
    private TextView tv_order_numb;
    @ViewInject(id = R.id.tv_car_msg)
    private TextView tv_car_msg;
    @ViewInject(id = R.id.tv_order_time)
    private TextView tv_order_time;

    @ViewInject(id = R.id.img_pay)
    private ImageView img_pay;
    @ViewInject(id = R.id.tv_pay)
    private TextView tv_pay;
    @ViewInject(id = R.id.im_order_change_end)
    private ImageView im_order_change_end;
    @ViewInject(click = "toPayOrderClick", id = R.id.ll_order_pay)
    private LinearLayout ll_order_pay;
    @ViewInject(click = "toCancelOrderClick", id = R.id.ll_order_cancel)
    private LinearLayout ll_order_cancel;

    @ViewInject(id = R.id.tv_taxi_flag)
    private TextView tv_taxi_flag;
    @ViewInject(id = R.id.tv_daijiao_flag)
    private TextView tv_daijiao_flag2;
    @ViewInject(id = R.id.tv_notice)
    private TextView tv_notice;
    @ViewInject(click = "toTelPhoneClick", id = R.id.im_tel)
    private ImageView im_tel;
    @ViewInject(id = R.id.im_chart)
    private ImageView im_chart;

    @ViewInject(id = R.id.rl_driverInfo)
    private ViewGroup rl_driverInfo;
    @ViewInject(id = R.id.rl_notice)
    private ViewGroup rl_notice;
    @ViewInject(id = R.id.pop_layout)
    private RelativeLayout pop_layout;

    @ViewInject(id = R.id.rl_waitting)
    private ViewGroup rl_waitting;
    @ViewInject(id = R.id.tv_waitting_time)
    private TextView tv_waitting_time;

    @ViewInject(id = R.id.rel_waiting_driver)
    private ViewGroup rel_waiting_driver;

    @ViewInject(id = R.id.tv_waiting_time)
    private TextView tv_waiting_time;

    private MapUtil mapUtil;
    private AccountImpl accountImpl;
    private MapNaviUtil mapNaviUtil;
    private OrderModel orderModel;
    /**
     * Kept as a field so onActivityResult can hand a chosen coupon id back to the popup that is
     * already open.
     */
    private PayPopup payPopup;
    /**
     * Read from the "OderId" intent extra; used for the detail, cancel-fee and cancel requests,
     * while payment uses orderModel.getOrderId() instead.
     */
    private String oderId;
    /**
     * Countdown built in bindDataForView from the order's auto-cancel seconds; it posts ticks to
     * mCodeHandler and is cancelled before it is replaced and in onDestroy.
     */
    private OrderTimer orderTimer;


    /**
     * Pooling status that bindDataForView treats as still waiting for a driver; it is compared
     * only for CHENGJI service orders.
     */
    private final int ORDER_STATUS_WAITTING = 90;
    private int type = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_await_pay;
    }

    @Override
    protected void initData() {
        setTitleName("待付款");
        im_order_change_end.setColorFilter(getResources().getColor(R.color.cp_color_gray_dark));
        img_pay.setColorFilter(getResources().getColor(R.color.cp_color_gray_dark));
        // The launching intent must carry extras that include "OderId"; the back handlers read
        // these extras too.
        oderId = getIntent().getExtras().getString("OderId");
        // MapView needs its lifecycle forwarded: onCreate here, then onResume, onPause and
        // onDestroy in the overrides below.
        mapView.onCreate(savedInstanceState);
        accountImpl = new AccountImpl(this);
        mapUtil = new MapUtil();
        mapUtil.init(mapView,this);
        mapUtil.setOnMapClickListener(null);
        mapNaviUtil = new MapNaviUtil();
        // Called last because bindDataForView uses mapUtil and mapNaviUtil, which must already
        // exist.
        getOderDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    private void getOderDetails(){
        accountImpl.getOrderDetails(oderId, new ActionCallbackListener<OrderModel>() {
            @Override
            public void onSuccess(OrderModel data) {
                // The model is stored before binding so that later clicks, socket events and
                // payment callbacks see the loaded order; each socket-triggered reload replaces
                // it.
                orderModel = data;
                bindDataForView(data);
            }

            @Override
            public void onFailure(String errorMessage) {
                showToast(errorMessage);
            }
        });
    }

    /**
     * 取消订单
     * @param view
     */
    public void toCancelOrderClick(View view) {
        cancelOrderMoney();
    }

    /**
     * 付款订单
     * @param view
     */
    public void toPayOrderClick(View view) {
        payPopup = new PayPopup(this, orderModel);
        payPopup.showAtLocation(pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        payPopup.setOnSelectCarCallBack(new PayPopup.onSelectCarCallBack() {
            @Override
            public void onSelectCallback(int index, boolean takePsw) {
                // The popup index maps to a method, as the branches in payOrder show: 0 is WeChat,
                // 1 is Alipay and 2 is balance. Only a balance payment with takePsw asks for the
                // password first, and the dialog then calls payOrder(2, password); every other
                // choice sends an empty password.
                if (index == 2){
                    if (takePsw){
                        showPswDialog();
                        return;
                    }
                }
                payOrder(index,"");
            }
        });
    }

    /**
     * 计算取消费用
     *
     */
    private void cancelOrderMoney(){
        // The fee is fetched first, and the order is cancelled only after the user confirms the
        // dialog that shows this fee.
        new CarImpl(this).computeCancelMoney(oderId, new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                showCancelDialog(data.getCancelMoney() + "元");
            }

            @Override
            public void onFailure(String errorMessage) {
                showToast(errorMessage);
            }
        });
    }

    /**
     * 显示取消费用
     *
     * @param price
     */
    private void showCancelDialog(String price) {
        SpannableString msg = new SpannableString("由于自身原因取消订单，平台会扣除您" + price + "手续费座位司机的补偿，是否确定取消？");
        String start = "由于自身原因取消订单，平台会扣除您";
        String end = "手续费座位司机的补偿，是否确定取消？";
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(this, R.style.txt_color);
        // The span starts after the prefix and ends at the total length minus the suffix length,
        // so only the price is styled. For example, with "5元" the prefix is 17 characters and the
        // suffix 18, the message is 37 long, and the span covers 17 to 19.
        msg.setSpan(textAppearanceSpan, start.length(), msg.length() - end.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        CancelDialog cancelDialog = new CancelDialog(this);
        cancelDialog.setMsg(msg);
        // The dialog's string argument is ignored; confirming simply runs cancelOrder.
        cancelDialog.setFinishedListener(s -> cancelOrder());
        cancelDialog.show();
    }

    /**
     * 取消订单
     */
    private void cancelOrder(){
        new CarImpl(this).cancelOrder(oderId, new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                // RESULT_OK tells the caller the order changed so it can refresh.
                setResult(RESULT_OK);
                finish();
            }
            @Override
            public void onFailure(String errorMessage) {
                showToast(errorMessage);
            }
        });
    }

    /**
     * Switches between the waiting panel and the driver/notice panels, and greys out and disables
     * the pay button while waiting.
     */
    private void setWaitUI(boolean isWaiting){
        img_pay.setColorFilter(isWaiting ? getResources().getColor(R.color.mask_color) : getResources().getColor(R.color.cp_color_gray_dark));
        tv_pay.setTextColor(isWaiting ? getResources().getColor(R.color.mask_color) : getResources().getColor(R.color.cp_color_gray_dark));
        ll_order_pay.setEnabled(!isWaiting);
        rl_driverInfo.setVisibility(isWaiting ? View.GONE : View.VISIBLE);
        rl_notice.setVisibility(isWaiting ? View.GONE : View.VISIBLE);
        rl_waitting.setVisibility(isWaiting ? View.VISIBLE : View.GONE);
    }

    /**
     * 给界面填充值
     *
     * @param orderModel
     */
    private void bindDataForView(OrderModel orderModel) {
        // Non-CHENGJI orders never show the waiting UI; a CHENGJI order shows it only while its
        // pooling status equals 90.
        if (!orderModel.getServiceType().equals(CarType.CHENGJI.getNameEn())){
            setWaitUI(false);
        }else {
            setWaitUI(orderModel.getPoolingOrderStatus()==ORDER_STATUS_WAITTING);
        }


        if (orderModel.getServiceType().equals(CarType.CHENGJI.getNameEn())
                && orderModel.getPoolingOrderStatus() == ORDER_STATUS_WAITTING) {
            setTitleName("预约司机");

            // The waiting branch starts no countdown; only the driver branch below creates
            // orderTimer.
            tv_waitting_time.setText(orderModel.getOrderTimeStr());
        }else {
            setTitleName("待付款");

            tv_driver_name.setText(orderModel.getNickname());
            ImageUtil.loadHeat("http://img.example/shareCarPic" + orderModel.getUserHeader(), im_driver_heat);
            rsv.setRating(orderModel.getEvaluation());
            tv_order_numb.setText(orderModel.getOrderCount() + "单");
            tv_car_msg.setText(orderModel.getCarPlateNumber() + " " + orderModel.getCarColor() + "-" + orderModel.getCarBrandName());
            tv_order_time.setText(orderModel.getOrderTimeStr());
            if (orderModel.getSubstitutionFlag() == 0) {
                tv_daijiao_flag2.setVisibility(View.GONE);
            }
            ll_order_pay.setEnabled(true);
            tv_taxi_flag.setText("他人代付");

            // bindDataForView runs again on every socket-triggered reload, so the old timer is
            // stopped first; otherwise two timers would post to mCodeHandler.
            if (orderTimer != null) {
                orderTimer.cancel();
            }
            orderTimer = new OrderTimer(mCodeHandler,orderModel.getAutoCancelSecond());
            orderTimer.start();
        }

        List<Double> listStartPoint = orderModel.getStartLocation();
        List<Double> listEndPoint = orderModel.getEndLocation();
        // Locations arrive as [longitude, latitude], so the indices are swapped into LatLng(lat,
        // lng). For example, [116.4, 39.9] becomes LatLng(39.9, 116.4).
        mapNaviUtil.initNavi(this, new LatLng(listStartPoint.get(1), listStartPoint.get(0)), new LatLng(listEndPoint.get(1), listEndPoint.get(0)));
        // Route results come back to this activity through onNaviAllPointSucceedCallBack or
        // onNaviAllPointFailedCallBack.
        mapNaviUtil.setOnMapNaviAllPoints(this);
    }

    /**
     * IN_RUNNING messages carry the remaining-time text in obj for tv_waiting_time; END_RUNNING
     * means the countdown ran out, and the screen closes with RESULT_OK.
     */
    private Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == OrderTimer.IN_RUNNING) {
                tv_waiting_time.setText(msg.obj.toString());
            } else if (msg.what == OrderTimer.END_RUNNING) {
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    //MapNaviUtil.onMapNaviAllPoints
    @Override
    public void onNaviAllLengthAndTimeLatLng(int i, int i1, NaviLatLng naviLatLng) {

    }
    @Override
    public void onNaviAllPointSucceedCallBack(List<NaviLatLng> naviLatLngList) {
        // Drawing is delayed by 20 ms so the layout pass has run and rel_waiting_driver reports a
        // real measured height, which is passed to drawLine, instead of zero.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mapUtil.drawLine(naviLatLngList,0,true, rel_waiting_driver.getMeasuredHeight());
            }
        }.sendEmptyMessageDelayed(0,20);
    }

    @Override
    public void onNaviAllPointFailedCallBack() {
        showToast("路径规划失败");
    }

    /**
     * 密碼弹窗
     */
    private void showPswDialog() {
        PayPswDialog pswDialog = new PayPswDialog(this);
        pswDialog.setFinishedListener(new BaseDialog.OnFinishedListener() {
            @Override
            public void onFinish(String result) {
                payOrder(2,result);
            }
        });
        pswDialog.show();
    }

    /**
     * 确认支付订单
     * @param payTrpe 支付方式
     * @param psw 余额支付密码
     */
    private void payOrder(int payTrpe,String psw) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderModel.getOrderId());
        // payWay is the popup index plus one: 0 becomes 1, 1 becomes 2 and 2 becomes 3.
        map.put("payWay", payTrpe + 1);
        map.put("truePay", 1); //是否真实支付
        map.put("password", psw);
        new AccountImpl(this).payOder(JSON.toJSONString(map), new ActionCallbackListener<RechargeModel>() {
            @Override
            public void onSuccess(RechargeModel data) {

                // WeChat finishes later through wxPayReceiver and Alipay through mHandler; balance
                // payment is complete once the server answers, so it navigates right away.
                if (payTrpe == 0) {
                    toWXPay(data.getMapWX());
                } else if (payTrpe == 1) {
                    aliPay(data);
                } else {
                    // The order id goes into getExtras() before InterOrderActivity is opened;
                    // every successful payment path repeats this sequence.
                    getExtras().putString("OderId", orderModel.getOrderId());
                    startActivity(InterOrderActivity.class);
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                showToast(errorMessage);
            }
        });

    }

    /**
     * 微信支付
     */
    private void toWXPay(WXRechargeModel wxRechargeModel) {
        // A receiver left from an earlier attempt is unregistered first so that repeated taps
        // don't stack registrations.
        if (wxPayReceiver != null) unregisterReceiver(wxPayReceiver);
        wxPayReceiver = new wxPayReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        // Any "wx_pay_action" broadcast is treated as the end of payment; the receiver does not
        // read the intent's contents.
        myIntentFilter.addAction("wx_pay_action");
        registerReceiver(wxPayReceiver, myIntentFilter);//注册一个广播

        TFApplication.mWxApi.registerApp("YOUR_WX_APP_ID");
        // The request is filled from the server's WXRechargeModel, with packageValue fixed to
        // "Sign=WXPay", and sent from a worker thread.
        new Thread(() -> {
            PayReq request = new PayReq();
            request.appId = wxRechargeModel.getAppid();
            request.partnerId = wxRechargeModel.getPartnerid();//商户id
            request.prepayId = wxRechargeModel.getPrepayid();
            request.packageValue = "Sign=WXPay";
            request.nonceStr = wxRechargeModel.getNoncestr();
            request.timeStamp = wxRechargeModel.getTimestamp();
            request.extData = wxRechargeModel.getExtdata();
            request.sign = wxRechargeModel.getSign();
            TFApplication.mWxApi.sendReq(request);//发送调起微信的请求
        }).start();
    }

    /**
     * 阿里支付
     */
    private void aliPay(RechargeModel rechargeModel) {
        // The server-built charge string is passed unchanged to payV2.
        final String charge = rechargeModel.getCharge();

        // payV2 blocks until the Alipay flow ends, so it runs off the main thread and posts its
        // result map to mHandler to get back onto the UI thread.
        new Thread(() -> {
            // 构造PayTask 对象
            PayTask aliPay = new PayTask(AwaitPayActivity.this);
            // 调用支付接口，获取支付结果
            Map<String, String> result = aliPay.payV2(charge, true);//true:显示加载框 false:不显示
            LogUtil.i("msp", result.toString());

            Message msg = new Message();
            msg.what = 1120;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }).start();

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1120 only tags the Alipay result message sent from aliPay.
            if (msg.what == 1120) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                LogUtil.i(TAG, resultStatus);
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    getExtras().putString("OderId", orderModel.getOrderId());
                    startActivity(InterOrderActivity.class);
                    setResult(RESULT_OK);
                    finish();
                    ToastUtil.showToast(AwaitPayActivity.this, "支付成功");
                } else {
                    // Status "6001" shows the cancelled-payment toast, and any other status shows
                    // a failure toast; in both cases the screen stays open for another attempt.
                    if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtil.showToast(AwaitPayActivity.this, "您取消了支付");
                    } else {
                        ToastUtil.showToast(AwaitPayActivity.this, "支付失败");
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 returning RESULT_OK carries a "CouponId" extra, which is forwarded to the
        // open PayPopup.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            String CouponId = data.getExtras().getString("CouponId");
            payPopup.setCouponId(CouponId);
        }
    }

    /**
     * 微信广播
     */
    class wxPayReceiver extends BroadcastReceiver {//定义一个广播
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // The receiver unregisters itself and clears the field so that onDestroy and toWXPay
            // don't unregister it a second time.
            unregisterReceiver(wxPayReceiver);//取消广播
            wxPayReceiver = null;
            getExtras().putString("OderId", orderModel.getOrderId());
            startActivity(InterOrderActivity.class);
            AwaitPayActivity.this.setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Non-null only while a WeChat receiver is registered.
     */
    private wxPayReceiver wxPayReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Releases a WeChat receiver that is still waiting if the screen closes before the
        // broadcast arrives.
        if (wxPayReceiver != null) unregisterReceiver(wxPayReceiver);
        if (orderTimer!=null){
            orderTimer.cancel();
            orderTimer = null;
        }
    }

    /**
     * 联系司机
     * @param view
     */
    public void toTelPhoneClick(View view) {
        // Does nothing until the order details have loaded; ACTION_DIAL opens the dialer with the
        // number filled in and does not place the call.
        if (orderModel == null){
            return;
        }
        String telPhone = "tel:" + orderModel.getPhone();
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telPhone));
        startActivity(intent);
    }

    @Override
    public void onReceiveEvent(EventMessage message) {
        // Socket messages matter only for a loaded CHENGJI order whose id matches the message's
        // order id; anything else returns early.
        switch (message.getCode()){
            case EventCode.EVENT_SOCKET:
                LocationMsg locationMsg = JSON.parseObject((String) message.getData(), LocationMsg.class);
                if (orderModel == null)
                    return;

                if (!orderModel.getServiceType().equals(CarType.CHENGJI.getNameEn())){
                    return;
                }

                if (locationMsg==null||TextUtils.isEmpty(locationMsg.getOrderId()))
                    return;
                if (!locationMsg.getOrderId().equals(orderModel.getOrderId()))
                    return;

                // The types are compared by enum name, and ORDER_RECIVE triggers a full reload,
                // whose rebind can switch the waiting panel over to the driver card.
                if (locationMsg.getType().name().equals(MsgType.ORDER_RECIVE.name())){
                    getOderDetails();
                }
                break;
        }
    }


    @Override
    public void onBack(View view) {
        // When launched with "orderFrom" equal to "inter_class", back returns RESULT_OK and
        // finishes instead of the default handling; onBackPressed repeats this check so the
        // toolbar back and the system back behave the same.
        if (getIntent().getExtras().containsKey("orderFrom")&&getIntent().getExtras().get("orderFrom").equals("inter_class")){
            setResult(RESULT_OK);
            finish();
        }else {
            super.onBack(view);
        }
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getExtras().containsKey("orderFrom")&&getIntent().getExtras().get("orderFrom").equals("inter_class")){
            setResult(RESULT_OK);
            finish();
        }else {
            super.onBackPressed();
        }
    }
}
