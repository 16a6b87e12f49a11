/*
 * Binds a WeChat or Alipay account for withdrawals, chosen by the "Type" extra. On the WeChat path
 * an unbound user is prompted to authorize. openWeChart then sends an auth request and registers a
 * local receiver. The receiver parses the returned profile into openid, nick and pic and enables
 * submit, after which toCommitClick calls bindWeChart. On the Alipay path toCommitClick checks the
 * two text fields and calls bindAliPay. openAliPay fetches a sign string and runs the SDK's
 * AuthTask on a worker thread. It posts the result to mHandler, which calls bindAliPay on success.
 * A successful bind sets RESULT_OK and finishes.
 */
package com.dratetix.passenger.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.AuthTask;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.AuthResult;
import com.dratetix.passenger.model.WithDrawModel;
import com.dratetix.passenger.util.imageloader.ImageUtil;
import com.dratetix.passenger.view.CircleImageView;
import com.dratetix.passenger.view.dialog.TwoButtonDialog;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountAct extends TFBaseActivity {
    @ViewInject(click = "toCommitClick", id = R.id.tv_commit)
    private TextView tv_commit;
    @ViewInject(id = R.id.ll_wechart)
    private LinearLayout ll_wechart;
    @ViewInject(click = "toChangeWeChartClick", id = R.id.tv_change_account)
    private TextView tv_change_account;
    @ViewInject(id = R.id.ll_alipay)
    private LinearLayout ll_alipay;

    @ViewInject(id = R.id.ed_account)
    private EditText ed_account;
    @ViewInject(id = R.id.ed_real_name)
    private EditText ed_real_name;
    @ViewInject(id = R.id.iv_headimg)
    private CircleImageView iv_headimg;
    @ViewInject(id = R.id.tv_account_nick)
    private TextView tv_account_nick;

    private WithDrawModel withDrawModel;
    /**
     * 0 selects the WeChat path; any other value selects Alipay.
     */
    private int type;
    /**
     * Assigned only by registerWxAuthReceiver, so onDestroy uses null to tell that no receiver was
     * registered.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Set only by wxAuthReceiver; toCommitClick refuses the WeChat bind while openid is empty.
     */
    String openid = null;
    String nick = null;
    String pic = null;

    /**
     * Tags messages carrying an AuthTask result so handleMessage can tell them apart.
     */
    private static final int SDK_AUTH_FLAG = 2;
    private String alAuthCode;

    /**
     * A Handler built without a Looper binds to the constructing thread, which for an activity
     * field is the main thread, so handleMessage may update views after the auth thread posts to
     * it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_AUTH_FLAG) {
                // msg.obj is the map returned by authV2 on the worker thread.
                AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                String resultStatus = authResult.getResultStatus();
                String resultCode = authResult.getResultCode();
                // resultStatus 为“9000”且 result_code 为“200”代表授权成功
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(resultCode, "200")) {
                    alAuthCode = authResult.getAuthCode();
                    // On success the bind uses whatever the two text fields hold at this moment.
                    bindAliPay(ed_account.getText().toString(), ed_real_name.getText().toString());
                } else {
                    String authCode = authResult.getAuthCode();
                    // 其他状态值则为授权失败
                    showToast("授权失败\n" + String.format("authCode:%s", authCode));
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_account;
    }

    @Override
    protected void initData() {
        setTitleName(" 绑定账号");
        // getExtras must be non-null and bindDataToView dereferences withDrawModel, so "Model" is
        // required; a missing "Type" reads as 0 and selects WeChat.
        withDrawModel = (WithDrawModel) getIntent().getExtras().getSerializable("Model");
        type = getIntent().getExtras().getInt("Type");
        bindDataToView();
    }

    private void bindDataToView() {
        if (type == 0) {
            ll_alipay.setVisibility(View.GONE);
            ll_wechart.setVisibility(View.VISIBLE);
            // A flag of 0 means unbound, so the user is prompted to authorize. A bound account is
            // shown read-only, with submit disabled until a new authorization arrives in
            // wxAuthReceiver.
            if (withDrawModel.getWxBindingFlag() == 0) {
                showBindWeChartDialog();
            } else {
                // The bound account is shown from withDrawModel, but openid stays null, so
                // submitting still needs a new authorization through tv_change_account.
                tv_commit.setEnabled(false);
                tv_commit.setBackgroundResource(R.drawable.shape_gray);
                tv_account_nick.setText(withDrawModel.getWxNicknameCash());
                ImageUtil.loadHeat(withDrawModel.getWxPicCash(), iv_headimg);
            }
        } else {
            ll_wechart.setVisibility(View.GONE);
            ll_alipay.setVisibility(View.VISIBLE);
            // Changing accounts is a WeChat-only action; on this path the fields themselves are
            // edited.
            tv_change_account.setVisibility(View.GONE);
            // Fields are prefilled only for an already bound account, and stay editable so it can
            // be replaced.
            if (withDrawModel.getAliBindingFlag() != 0) {
                ed_account.setText(withDrawModel.getAliAccount());
                ed_real_name.setText(withDrawModel.getAliRealnameCash());
            }
        }
    }

    private void showBindWeChartDialog() {
        TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.setTitleText("提示");
        dialog.setMsgText("您还未绑定微信账号，立即绑定？");
        dialog.setOkButton("去授权");
        dialog.setCancelButton("取消");
        dialog.show();
        dialog.setDialogInterface(() -> {
            openWeChart();
        });
        // Declining leaves nothing to bind on this path, so the screen closes.
        dialog.setDialogCancelInterface(() -> {
            finish();
        });
    }

    private void openWeChart() {
        SendAuth.Req req = new SendAuth.Req();
        // This scope lets the auth result carry the nickname and avatar that wxAuthReceiver reads.
        req.scope = "snsapi_userinfo";
        req.state = "com.dratetix.passenger";
        TFApplication.mWxApi.sendReq(req);
        // The result does not come back to this call; it arrives later as a local broadcast
        // handled by wxAuthReceiver.
        registerWxAuthReceiver();
    }

    private void openAliPay() {
        new AccountImpl(this).getAliAuthSign(new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(data);
                // The server's "signKey" field is passed to authV2 as the auth info string.
                final String authInfo = jsonObject.getString("signKey");
                Runnable authRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // authV2 blocks until the user finishes, so it runs on a new thread and
                        // hands the result to mHandler; true asks the SDK to show its loading
                        // view.
                        AuthTask authTask = new AuthTask(BindAccountAct.this);
                        Map<String, String> result = authTask.authV2(authInfo, true);
                        Message msg = new Message();
                        msg.what = SDK_AUTH_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread authThread = new Thread(authRunnable);
                authThread.start();
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    public void toChangeWeChartClick(View view) {
        openWeChart();
    }

    public void toCommitClick(View view) {
        if (type == 0) {
            if (TextUtils.isEmpty(openid)) {
                showToast("请先完成微信授权");
                return;
            }
            bindWeChart();
        } else {
            // The account is checked before the real name, so only the first empty field is
            // reported.
            if (TextUtils.isEmpty(ed_account.getText().toString())) {
                showToast("支付宝账号不能为空");
                return;
            } else if (TextUtils.isEmpty(ed_real_name.getText().toString())) {
                showToast("支付宝真实姓名不能为空");
                return;
            }
            bindAliPay(ed_account.getText().toString(), ed_real_name.getText().toString());
        }
    }

    private void bindWeChart() {
        Map<String, String> params = new HashMap<>();
        // nick and pic come from the same broadcast that set openid.
        params.put("wxNicknameCash", nick);
        params.put("wxOpenIdCash", openid);
        params.put("wxPicCash", pic);

        new AccountImpl(this).userBindWXCash(JSON.toJSONString(params), new ActionCallbackListener<WithDrawModel>() {
            @Override
            public void onSuccess(WithDrawModel data) {
                showToast("绑定成功");
                // RESULT_OK lets the starting activity know an account was bound.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    private void bindAliPay(String accountCash, String realNameCash) {
        Map<String, String> params = new HashMap<>();
        params.put("aliAccountCash", accountCash);
        params.put("aliRealnameCash", realNameCash);
        new AccountImpl(this).userBindAliCash(JSON.toJSONString(params), new ActionCallbackListener<WithDrawModel>() {
            @Override
            public void onSuccess(WithDrawModel data) {
                showToast("绑定成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only after openWeChart has run, so the WeChat path without
        // authorization and the Alipay path skip this.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(wxAuthReceiver);
        }
        super.onDestroy();
    }

    private void registerWxAuthReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_pay_action");
        broadcastManager.registerReceiver(wxAuthReceiver, intentFilter);
    }

    BroadcastReceiver wxAuthReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // The "openId" extra holds a JSON string with openid, nickname and headimgurl keys,
            // not the id alone.
            String openId = bundle.getString("openId");
            if (!TextUtils.isEmpty(openId)) {
                // The receiver is removed once a non-empty payload arrives, so later broadcasts
                // are ignored until openWeChart registers it again; an empty payload keeps it
                // listening.
                broadcastManager.unregisterReceiver(wxAuthReceiver);
                try {
                    JSONObject jsonObject = new JSONObject(openId);
                    openid = jsonObject.getString("openid");
                    nick = jsonObject.getString("nickname");
                    pic = jsonObject.getString("headimgurl");
                    tv_account_nick.setText(nick);
                    ImageUtil.loadHeat(pic, iv_headimg);
                    tv_commit.setEnabled(true);
                    tv_commit.setBackgroundResource(R.drawable.btn_login);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
