/*
 * Signs the passenger in by phone number with an SMS code, or through Alipay or WeChat
 * authorization. The phone path requests a code and then opens SmsCodeActivity. The Alipay path
 * fetches a signed auth string, runs the SDK on a worker thread and returns through mHandler. The
 * WeChat path waits for a local broadcast carrying the openId. Both third-party paths meet in
 * thirdLogin and then loginMain, which stores the tokens and either closes the screen or opens
 * phone binding.
 */
package com.dratetix.passenger.activity.common;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alipay.sdk.app.AuthTask;
import com.jaeger.library.StatusBarUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.main.MainActivity;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.constant.AppConstant;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.AccountModel;
import com.dratetix.passenger.model.AuthResult;
import com.dratetix.passenger.netty.PushClient;
import com.dratetix.passenger.view.dialog.TwoButtonDialog;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends TFBaseActivity implements ActionCallbackListener<String>, CompoundButton.OnCheckedChangeListener {

    @ViewInject(id = R.id.cb_agment)
    private CheckBox cb_agment;
    @ViewInject(id = R.id.ed_phone_numb)
    private EditText ed_phone_numb;

    @ViewInject(click = "toSendSmsClick", id = R.id.tv_login)
    private TextView tv_login;

    @ViewInject(click = "toRuleClick", id = R.id.tv_rule)
    private TextView tv_rule;

    @ViewInject(click = "toWeChartClick", id = R.id.btn_auth_wechart)
    private Button btn_auth_wechart;
    @ViewInject(click = "getAliAuthSign", id = R.id.btn_auth_ali)
    private Button btn_auth_ali;
    @ViewInject(click = "toCloseClick", id = R.id.im_close)
    private ImageView im_close;


    private AccountImpl accountImpl;
    private LocalBroadcastManager broadcastManager;

    /**
     * Read from the "logoutStart" extra. It is forwarded to the SMS and bind screens, and in
     * loginMain it decides between opening MainActivity and broadcasting the login.
     */
    private boolean logoutStart;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needClipBoard = false;
    }

    @Override
    protected void initData() {
        setHideTitle();
        this.logoutStart = getIntent().getBooleanExtra("logoutStart", false);
        StatusBarUtil.setColor(this, Color.parseColor("#F7F7F7"), 0);
        this.accountImpl = new AccountImpl(this);
        cb_agment.setOnCheckedChangeListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Type 1 shows the notice that the account was signed in on another device.
            int type = bundle.getInt("Type");
            if (type == 1) {
                showLogoutDialog();
            }
        }
    }

    private void showLogoutDialog() {
        TwoButtonDialog twoButtonDialog = new TwoButtonDialog(this);
        twoButtonDialog.setTitleText(" 提示");
        twoButtonDialog.setMsgText("您的账号在其他设备登录，此设备被迫下线，请重新登录");
        twoButtonDialog.setOkButton("确定");
        twoButtonDialog.setCancelButton("");
        twoButtonDialog.show();

    }

    /**
     * 发送手机验证码
     *
     * @param view
     */
    public void toSendSmsClick(View view) {
        // Passes this activity as the callback, so the server's reply lands in onSuccess or
        // onFailure below, which open the SMS screen or show the error.
        accountImpl.getLoginCode(ed_phone_numb.getText().toString(), this);
    }

    /**
     * Message tag that routes the Alipay result from the worker thread to mHandler.
     */
    private static final int SDK_AUTH_FLAG = 2;
    private String alAuthCode;
    /**
     * Created during construction on the main thread, so its messages are handled there. The
     * Alipay result therefore reaches toasts and network calls on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    // msg.obj is the Map returned by authTask.authV2 in getAliAuthSign.
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    String resultCode = authResult.getResultCode();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // The auth code is exchanged for the Alipay user id in getAliUid, which
                        // then logs in as type 1.
                        alAuthCode = authResult.getAuthCode();
                        getAliUid(alAuthCode);
                    } else {
                        // 其他状态值则为授权失败
                        showToast("授权失败" + "\n" + String.format("authCode:%s", authResult.getAuthCode()));
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    public void getAliAuthSign(View view) {
        // authInfo的获取必须来自服务端；
        accountImpl.getAliAuthSign(new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String response) {
                // The server reply is JSON whose "signKey" field holds the auth string handed to
                // the Alipay SDK.
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response);
                final String authInfo = jsonObject.getString("signKey");
                // authV2 waits for the user to finish in Alipay, so it runs on a new thread rather
                // than the UI thread.
                Runnable authRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 构造AuthTask对象
                        AuthTask authTask = new AuthTask(LoginActivity.this);
                        // 调用授权接口，获取授权结果
                        Map<String, String> result = authTask.authV2(authInfo, true);
                        Message msg = new Message();
                        msg.what = SDK_AUTH_FLAG;
                        msg.obj = result;
                        // Hands the result back to the main thread through mHandler.
                        mHandler.sendMessage(msg);
                    }
                };
                new Thread(authRunnable).start();
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });


    }


    /**
     * 发送之前微信登录
     *
     * @param view
     */
    public void toWeChartClick(View view) {
        // WeChat returns the result outside this activity. registerWxAuthReceiver listens for the
        // "wx_pay_action" broadcast that carries the openId.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo"; //自定义信息
        TFApplication.mWxApi.sendReq(req);
        registerWxAuthReceiver();
    }

    @Override
    public void onSuccess(String entity) {
        // The phone number and logoutStart travel to SmsCodeActivity through getExtras(). Request
        // code 1001 lets onActivityResult close this screen once that flow reports RESULT_OK.
        getExtras().putString("PHONE", ed_phone_numb.getText().toString());
        getExtras().putBoolean("logoutStart", logoutStart);
        startActivityForResult(SmsCodeActivity.class, 1001);
    }

    @Override
    public void onFailure(String errorEvent) {
        showToast(errorEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is used for both SmsCodeActivity and BindPhoneActivity. Any other code or result
        // keeps the login screen open.
        if (requestCode == 1001 && resultCode == RESULT_OK)
            finish();
    }

    /**
     * 注册广播
     */
    private void registerWxAuthReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_pay_action");//只有持有相同的action的接受者才能接收此广播
        broadcastManager.registerReceiver(wxAuthReceiver, intentFilter);
    }

    /**
     * 接收动态的广播
     */
    BroadcastReceiver wxAuthReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra holds a JSON string, and only its "openid" field is used.
            String authJson = intent.getExtras().getString("openId");
            if (!TextUtils.isEmpty(authJson)) {
                // Unregisters on the first non-empty reply, so a later broadcast on the same
                // action cannot start a second login.
                broadcastManager.unregisterReceiver(wxAuthReceiver);
                String openid = null;
                try {
                    JSONObject jsonObject = new JSONObject(authJson);
                    openid = jsonObject.getString("openid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                thirdLogin(2, openid);
            }
        }
    };

    private void getAliUid(String authCode) {
        AccountImpl accountImpl = new AccountImpl(LoginActivity.this);
        accountImpl.getAliUid(authCode, new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity returnEntity) {
                thirdLogin(1, returnEntity.getAliUid());
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }

    /**
     * 第三方登录的接口
     *
     * @param type 登录的类型 1为支付宝登录 2为微信登录 ；
     * @param uid  登录的uid
     */
    private void thirdLogin(int type, String uid) {
        AccountImpl accountImpl = new AccountImpl(LoginActivity.this);
        accountImpl.thirdLogin(type, uid, new ActionCallbackListener<AccountModel>() {
            @Override
            public void onSuccess(AccountModel accountModel) {
                // A null model ends the flow without any message.
                if (accountModel != null)
                    loginMain(accountModel, uid, type);
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // broadcastManager is set only once a WeChat login was started. This check also covers
        // leaving the screen before the WeChat reply arrives.
        if (null != broadcastManager)
            broadcastManager.unregisterReceiver(wxAuthReceiver);
    }


    /**
     * 进入阅读协议
     *
     * @param view
     */
    public void toRuleClick(View view) {
        getStaticUrl(4, "星途信息服务协议");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The login button is usable only while the agreement box is checked, with a matching
        // background.
        if (isChecked) {
            tv_login.setBackgroundResource(R.drawable.btn_login);
            tv_login.setEnabled(true);
        } else {
            tv_login.setBackgroundResource(R.drawable.shape_login);
            tv_login.setEnabled(false);
        }
    }

    public void toCloseClick(View view) {
        finish();
    }

    /**
     * 当登陆成功跳转主页面
     *
     * @param thirdPartyUid 第三方登录的uid
     * @param loginType 登录的类型
     */
    private void loginMain(AccountModel accountModel, final String thirdPartyUid, int loginType) {
        // The tokens and uid are kept by the application in memory and also saved through
        // AppCache.
        TFApplication.getInstance().setRefreshToken(accountModel.getRefresh_token());
        TFApplication.getInstance().setToken(accountModel.getAccess_token());
        TFApplication.getInstance().setUid(accountModel.getUid());

        AppCache.saveUserId(this, accountModel.getUid());
        // An editSchemeFlag of 1 is saved as true, and any other value as false.
        AppCache.saveSchema(this, accountModel.getEditSchemeFlag() == 1 ? true : false);
        AppCache.saveUserToken(this, accountModel.getAccess_token());
        AppCache.saveRefreshToken(this, accountModel.getRefresh_token());
        // Accounts that are not yet bound go to BindPhoneActivity instead of finishing here.
        if (accountModel.isBind()){
            // After a logout a fresh MainActivity is started; otherwise an ACTION_LOGIN local
            // broadcast is sent instead.
            if (logoutStart) {
                startActivity(MainActivity.class);
            } else {
                sendReceiver();
            }
            final String uid = accountModel.getUid();
            // Binds the push account to the uid, and both outcomes are ignored.
            PushServiceFactory.getCloudPushService().bindAccount(uid, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onFailed(String code, String errorMessage) {
                }
            });
            finish();
        } else {
            //需要绑定手机号码 跳到绑定手机号码界面
            getExtras().putString("Uid", thirdPartyUid);
            // The third-party uid and login type go to BindPhoneActivity, whose RESULT_OK under
            // 1001 closes this screen.
            getExtras().putInt("type", loginType);
            getExtras().putBoolean("logoutStart", logoutStart);
            startActivityForResult(BindPhoneActivity.class, 1001);
        }
        // 注册推送客户端
        PushClient.registerSend();
    }

    private void sendReceiver(){
        Intent intent = new Intent();
        intent.setAction(AppConstant.ACTION_LOGIN);
        // Local broadcast, so only receivers in this app registered for ACTION_LOGIN get it.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }
}
