/*
 * Receives WeChat Pay results through the shared TFApplication.mWxApi client, toasts the outcome,
 * broadcasts success, and closes itself without animation.
 */
package com.dratetix.passenger.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.util.LogUtil;
import com.dratetix.passenger.util.ToastUtil;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mWxApi must already be set elsewhere; this activity never creates it.
        TFApplication.mWxApi.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        TFApplication.mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Replies of any other type are ignored and leave the activity open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // 0 is success, -1 failure and -2 cancel; any other code gets no toast, but the
            // activity still finishes.
            if (baseResp.errCode == 0) {
                ToastUtil.showToast(this, "支付成功");
                Intent intent = new Intent();
                intent.setAction("wx_pay_action");
                // A system-wide broadcast with no extras, unlike the local one WXEntryActivity
                // sends with the same action.
                sendBroadcast(intent);
            } else if (baseResp.errCode == -1) {
                LogUtil.e("errCode", baseResp.errCode + "");
                ToastUtil.showToast(this, "支付失败");
            } else if (baseResp.errCode == -2) {
                LogUtil.e("errCode", baseResp.errCode + "");
                ToastUtil.showToast(this, "支付取消");
            }
            WXPayEntryActivity.this.finish();
            overridePendingTransition(0, 0);
        }
    }
}
