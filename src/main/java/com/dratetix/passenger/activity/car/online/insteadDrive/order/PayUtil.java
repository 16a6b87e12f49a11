/*
 * Runs the payment of an order: toPay shows a PayPopup, and the chosen option reaches payOrder.
 * payOrder posts the order to the server through AccountImpl, then starts WeChat or Alipay, or for
 * any other pay way closes the activity with the given result code. State is shared statically
 * across calls: one PayUtil instance, the callback from the latest gainInstance, the weak activity
 * reference and payHandler. Alipay runs payV2 on a worker thread and posts the result to
 * payHandler, which reports it through dealAlipayMsg. WeChat registers WxPayReceiver and sends a
 * PayReq, and the receiver reports success; both channels clear the activity reference when their
 * result arrives.
 */
package com.dratetix.passenger.activity.car.online.insteadDrive.order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.OrderModel;
import com.dratetix.passenger.model.PayResult;
import com.dratetix.passenger.model.RechargeModel;
import com.dratetix.passenger.model.WXRechargeModel;
import com.dratetix.passenger.util.LogUtil;
import com.dratetix.passenger.view.dialog.PayPswDialog;
import com.dratetix.passenger.view.popup.PayPopup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付模块工具类
 * 注意使用之后一定要释放掉activity，否则会造成内存泄漏
 *
 */

public class PayUtil {

    private static final String TAG = PayUtil.class.getSimpleName();

    /**
     * Pay type codes reported to PayCallBack; payOrder sends each to the server as code + 1, so
     * WeChat goes as 1, Alipay as 2 and balance as 3.
     */
    public static final int PAY_TYPE_WE_CHAT_PAY = 0;
    public static final int PAY_TYPE_ALI_PAY = 1;
    public static final int PAY_TYPE_BALANCE = 2;

    /**
     * Message.what tag the Alipay worker thread uses so payHandler routes its result to
     * dealAlipayMsg.
     */
    private static final int ALI_PAY_CODE = 1120;



    /**
     * Activity of the payment in progress, set by toPay and cleared once an Alipay or WeChat
     * result arrives; the weak reference keeps this static field from holding the activity alive.
     */
    private static WeakReference<Activity> tempActivity;

    private static PayUtil payUtil;

    /**
     * At most one WeChat receiver is registered at a time: toWXPay unregisters the previous one
     * first, and the receiver unregisters itself and nulls this field on its first broadcast.
     */
    private WxPayReceiver wxPayReceiver;

    /**
     * Set only by toPay, so setCouponId needs toPay to have run first.
     */
    private PayPopup payPopup;

    /**
     * Static and replaced by every gainInstance call, so all results, including Alipay and WeChat
     * results that arrive later, go to the most recent caller's callback.
     */
    private static PayCallBack payCallBack;

    /**
     * Handler() without a looper argument binds to the looper of the thread that initializes this
     * class, so Alipay results posted from the worker thread are handled on that thread.
     */
    private static Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ALI_PAY_CODE) {
                dealAlipayMsg(msg);
            }
        }
    };

    /**
     * 获取单例对象
     *
     * @param payCallBack 支付回调
     * @return
     */
    public static PayUtil gainInstance(PayCallBack payCallBack) {
        // Lazily creates the single instance under the class lock so concurrent first calls share
        // one object; the callback below is replaced on every call, outside the lock.
        synchronized (PayUtil.class) {
            if (payUtil == null) {
                payUtil = new PayUtil();
            }
        }
        PayUtil.payCallBack = payCallBack;
        return payUtil;
    }


    /**
     * 调用支付宝微信支付接口调起支付操作
     *
     * @param activity   activity
     * @param orderModel 订单模型
     */
    public void toPay(final WeakReference<Activity> activity, final OrderModel orderModel, final int resultCode, View rl_ll_control) {

        // Kept so dealAlipayMsg and the WeChat receiver can clear it when a result comes back.
        tempActivity = activity;

        // The popup lists the payment options for the order and reports the user's choice through
        // onSelectCarCallBack.
        payPopup = new PayPopup(activity.get(), orderModel);
        payPopup.showAtLocation(rl_ll_control, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        payPopup.setOnSelectCarCallBack(new PayPopup.onSelectCarCallBack() {
            @Override
            public void onSelectCallback(int position, boolean isPassword) {

                int payType = 0;

                String orderId = orderModel.getOrderId();
                // Position maps to pay type: 0 WeChat, 1 Alipay, 2 balance; any other position is
                // passed through as the pay type, e.g. position 3 is sent to the server as payWay
                // 4.
                switch (position) {
                    case 0:
                        // 微信
                        payType = PAY_TYPE_WE_CHAT_PAY;

                        payOrder(payType, "", orderId, activity,resultCode);

                        break;
                    case 1:
                        // 支付宝
                        payType = PAY_TYPE_ALI_PAY;
                        payOrder(payType, "", orderId, activity,resultCode);
                        break;
                    case 2:
                        // 个人账户
                        payType = PAY_TYPE_BALANCE;
                        // With isPassword set, a balance payment waits for the password dialog;
                        // otherwise it goes out with an empty password.
                        if (isPassword) {
                            showPswDialog(activity, resultCode, orderId);
                        } else {
                            payOrder(payType, "", orderId, activity,resultCode);
                        }

                        break;
                    default:
                        payOrder(position, "", orderId, activity, resultCode);
                        break;
                }
            }
        });

    }

    /**
     * Shows the payment password dialog; when entry finishes, the password is sent with a balance
     * payment for this order.
     */
    private void showPswDialog(final WeakReference<Activity> activity, final int resultCode, final String orderId) {
        PayPswDialog payPswDialog = new PayPswDialog(activity.get());
        payPswDialog.setFinishedListener(password -> payOrder(PAY_TYPE_BALANCE, password, orderId, activity, resultCode));
        payPswDialog.show();
    }

    /**
     * Posts the payment to the server as JSON and, on success, starts the step for the chosen
     * channel; a server failure goes straight to payFailed with the given pay way.
     */
    private void payOrder(final int payWay, String password, String orderId, final WeakReference<Activity> activity, final int resultCode) {
        Map map = new HashMap();
        map.put("orderId", orderId);
        // Server codes are one higher than the local pay types, e.g. PAY_TYPE_ALI_PAY (1) is sent
        // as 2.
        map.put("payWay", (payWay + 1));
        map.put("truePay", 1);
        map.put("password", password);

        AccountImpl accountImpl = new AccountImpl(activity.get());
        accountImpl.payOder(JSON.toJSONString(map), new ActionCallbackListener<RechargeModel>() {
            @Override
            public void onSuccess(RechargeModel data) {
                // WeChat and Alipay results arrive later through the receiver and payHandler;
                // every other pay way counts as done when the server call succeeds, so the
                // activity is closed with resultCode and no PayCallBack method is called.
                if (payWay == PAY_TYPE_WE_CHAT_PAY) {
                    // 微信
                    toWXPay(data.getMapWX());
                } else if (payWay == PAY_TYPE_ALI_PAY) {
                    // 支付宝
                    aliPay(data, activity.get());
                } else {
                    // 个人余额
                    activity.get().setResult(resultCode);
                    activity.get().finish();
                }
            }

            @Override
            public void onFailure(String errorEvent) {
                payCallBack.payFailed(payWay, errorEvent);
            }
        });
    }

    /**
     * Wraps the Alipay result map from payV2 in PayResult and reports its resultStatus through
     * exactly one callback.
     */
    private static void dealAlipayMsg(Message msg) {
        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
        payResult.getResult();

        // 同步返回码
        String resultStatus = payResult.getResultStatus();

        LogUtil.i(TAG, resultStatus);

        // "9000" is reported as success, "6001" as cancel, and any other status, null included, as
        // failure.
        if (TextUtils.equals(resultStatus, "9000")) {
            payCallBack.paySuccess(PAY_TYPE_ALI_PAY, "支付成功");
        } else if ("6001".equals(resultStatus)) {
            payCallBack.payCancel(PAY_TYPE_ALI_PAY, "您取消了支付");
        } else {
            payCallBack.payFailed(PAY_TYPE_ALI_PAY, "支付失败");
        }
        tempActivity.clear();
    }

    /**
     * 支付宝调起支付页
     *
     * @param data 支付宝充值model
     */
    public void aliPay(final RechargeModel data, final Activity activity) {

        // The order string from the server response, passed unchanged to payV2.
        final String orderInfo = data.getCharge();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on this worker
                // thread; true asks the SDK to show its loading UI.
                PayTask alipay = new PayTask(activity);

                Map<String, String> result = alipay.payV2(orderInfo, true);
                LogUtil.i("msp", result.toString());

                // The result map travels to payHandler as msg.obj, tagged with ALI_PAY_CODE.
                Message msg = new Message();
                msg.what = ALI_PAY_CODE;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 微信支付
     *
     * @param data
     */
    public void toWXPay(final WXRechargeModel data) {
        // Drops a receiver left from an earlier WeChat payment so two receivers never report the
        // same broadcast.
        if (wxPayReceiver != null) TFApplication.getContext().unregisterReceiver(wxPayReceiver);
        wxPayReceiver = new WxPayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_pay_action");
        // From API 33 the flag form is used; RECEIVER_NOT_EXPORTED lets only this app deliver
        // wx_pay_action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            TFApplication.getContext().registerReceiver(wxPayReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            TFApplication.getContext().registerReceiver(wxPayReceiver, intentFilter);
        }


        TFApplication.mWxApi.registerApp("YOUR_WECHAT_APP_ID");

        // Builds the WeChat pay request from the server's WXRechargeModel fields plus the fixed
        // package value, and sends it from a new thread.
        Runnable wxPayRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq req = new PayReq();
                req.appId = data.getAppid();
                req.partnerId = data.getPartnerid();
                req.prepayId = data.getPrepayid();
                req.packageValue = "Sign=WXPay";
                req.nonceStr = data.getNoncestr();
                req.timeStamp = data.getTimestamp();
                req.extData = data.getExtdata();
                req.sign = data.getSign();
                TFApplication.mWxApi.sendReq(req);
            }
        };

        Thread wxPayThread = new Thread(wxPayRunnable);
        wxPayThread.start();
    }

    /**
     * 设置选中的优惠券
     *
     * @param couponId 优惠券Id
     */
    public void setCouponId(String couponId ) {
        // Requires toPay to have run, since payPopup is created there.
        payPopup.setCouponId(couponId);
    }

    /**
     * Listens for wx_pay_action while a WeChat payment is pending.
     */
    class WxPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters itself first so later broadcasts are ignored; the intent's contents are
            // not read, so any wx_pay_action broadcast is reported as a WeChat success.
            TFApplication.getContext().unregisterReceiver(wxPayReceiver);
            wxPayReceiver = null;

            setResultCode(Activity.RESULT_OK);
            payCallBack.paySuccess(PAY_TYPE_WE_CHAT_PAY, "支付成功");

            tempActivity.clear();
        }
    }


    /**
     * Result callback whose payType is a PAY_TYPE constant, or the raw popup position for other
     * choices; in this class paySuccess comes from Alipay and WeChat, payCancel only from Alipay,
     * and payFailed also covers server errors.
     */
    public interface PayCallBack {

        void paySuccess( int payType, String payResult);

        void payFailed( int payType, String payResult);

        void payCancel(int payType, String payResult);

    }


}
