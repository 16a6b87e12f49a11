/*
 * Runs the top-up screen: an amount and a payment method are sent to the server, which returns an
 * order that is handed to the WeChat or Alipay SDK. rechargeType holds the checked button's
 * position in the RadioGroup and picks both the payWay value and the SDK branch. WeChat's outcome
 * arrives as a "wx_pay_action" broadcast caught by wxPayReceiver, and Alipay's as a message posted
 * to mHandler. Success on either path sets RESULT_OK and finishes, which WalletActivity uses to
 * reload.
 */
package com.dratetix.passenger.activity.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.PayResult;
import com.dratetix.passenger.model.RechargeModel;
import com.dratetix.passenger.model.WXRechargeModel;
import com.dratetix.passenger.util.LogUtil;
import com.dratetix.passenger.util.ToastUtil;
import com.dratetix.passenger.view.AutoClearNoZeroEditText;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：充值
 */

public class RechargeActivity extends TFBaseActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(id = R.id.rb_wechart)
    private RadioButton rb_wechart;
    @ViewInject(id = R.id.et_money)
    private AutoClearNoZeroEditText et_money;
    @ViewInject(click = "toRechargeClick", id = R.id.tv_recharge)
    private TextView tv_recharge;
    @ViewInject(id = R.id.grs)
    private RadioGroup grs;

    private AccountImpl accountImpl;
    private int rechargeType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initData() {
        setTitleName("充值", "充值记录");
        // Checking before the listener is attached means onCheckedChanged is not called here, so
        // rechargeType keeps its default 0, the WeChat branch in userRecharge.
        rb_wechart.setChecked(true);
        grs.setOnCheckedChangeListener(this);
        accountImpl = new AccountImpl(this);
    }

    public void toRechargeClick(View view) {
        userRecharge();
    }

    private void userRecharge() {
        // Only an empty amount is rejected here; the text is sent as a string.
        if(TextUtils.isEmpty(et_money.getText().toString())){
            showToast("请输入正确金额");
            return;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("money",et_money.getText().toString());
        // Example: the second button in the group gives rechargeType 1 and payWay 2.
        map.put("payWay",rechargeType+1);//1微信，2支付宝
        map.put("truePay",1);
        accountImpl.userRecharge(JSON.toJSONString(map), new ActionCallbackListener<RechargeModel>() {
            @Override
            public void onSuccess(RechargeModel data) {
                if (rechargeType == 0) {
                    toWXPay(data.getMapWX());
                } else {
                    aliPay(data);
                }
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The index is the view's position among the group's children, so layout order decides
        // which payment each button selects.
        rechargeType = group.indexOfChild(group.findViewById(checkedId));
    }

    private wxPayReceiver wxPayReceiver;

    private void toWXPay(WXRechargeModel model) {
        // The receiver is registered before the WeChat request is sent, so the "wx_pay_action"
        // broadcast cannot arrive unheard. A receiver of an earlier tap goes first.
        if (wxPayReceiver != null) unregisterReceiver(wxPayReceiver);
        wxPayReceiver = new wxPayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_pay_action");
        registerReceiver(wxPayReceiver, filter);

        TFApplication.mWxApi.registerApp("YOUR_WECHAT_APP_ID");//appid
        Runnable payRunnable = () -> {
            PayReq request = new PayReq();
            request.appId = model.getAppid();
            request.partnerId = model.getPartnerid();
            request.prepayId = model.getPrepayid();
            // The package value is the fixed string that WeChat app payment expects; every other
            // field is copied unchanged from the server's signed order.
            request.packageValue = "Sign=WXPay";
            request.nonceStr = model.getNoncestr();
            request.timeStamp = model.getTimestamp();
            request.extData = model.getExtdata();
            request.sign = model.getSign();

            TFApplication.mWxApi.sendReq(request);//发送调起微信的请求
        };
        new Thread(payRunnable).start();
    }

    class wxPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action is taken as success. Clearing the field keeps
            // onDestroy and the next toWXPay from unregistering it a second time, which Android
            // rejects with an exception.
            unregisterReceiver(wxPayReceiver);
            wxPayReceiver = null;
            RechargeActivity.this.setResult(Activity.RESULT_OK);
            finish();
        }
    }


    private void aliPay(RechargeModel model) {

        String orderInfo = model.getCharge();   // 订单信息
        // payV2 blocks until the Alipay flow ends, so it runs on its own thread and returns its
        // result map through mHandler under what 1120.
        Runnable payRunnable = () -> {
                //构造PayTask 对象
                PayTask alipay = new PayTask(this);
                //调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                LogUtil.i("msp", result.toString());

                Message msg = new Message();
                msg.what = 1120;
                msg.obj = result;
                mHandler.sendMessage(msg);
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * Created without a Looper argument, it runs on the thread that builds the activity, which
     * lets handleMessage touch the UI and finish.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1120) {

                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                LogUtil.i(TAG, resultStatus);
                // 判断resultStatus 为9000则代表支付成功
                String str;
                // Only 9000 ends the screen with RESULT_OK; other statuses leave it open, and a
                // toast appears either way.
                if (TextUtils.equals(resultStatus, "9000")) {
                    setResult(Activity.RESULT_OK);
                    finish();
                    str = "支付成功";

                } else {
                    // 6001 表示用户取消支付
                    if ("6001".equals(resultStatus)) {
                        str = "您取消了支付";
                    } else {
                        // 其它值判断为支付失败
                        str = "支付失败";

                    }
                }
                ToastUtil.showToast(RechargeActivity.this,str);

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before WeChat's broadcast arrives, so the receiver does not outlive the
        // activity.
        if (wxPayReceiver != null) unregisterReceiver(wxPayReceiver);
    }

    public void onRight(View view){
        // Type 0 makes TradeActivity list recharge records.
        getExtras().putInt("type",0);
        startActivity(TradeActivity.class);
    }
}
