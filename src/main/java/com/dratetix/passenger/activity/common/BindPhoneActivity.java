/*
 * Binds a phone number to the account identified by the "Uid" and "type" intent extras, using an
 * SMS code. The send-code tap asks the server for a code, and a successful send starts CodeTimer,
 * whose messages drive the button through mCodeHandler. Submit checks the phone format and a
 * non-empty code, then calls codeLogin. On success, loginMain stores the tokens and uid in the
 * application object and AppCache. It then opens MainActivity or broadcasts ACTION_LOGIN, returns
 * RESULT_OK, finishes and binds the uid for push.
 */
package com.dratetix.passenger.activity.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.main.MainActivity;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.constant.AppConstant;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.AccountModel;
import com.dratetix.passenger.netty.PushClient;
import com.dratetix.passenger.util.CodeTimer;
import com.dratetix.passenger.util.RegexUtils;
import com.dratetix.passenger.viewinject.ViewInject;

/**
 * @class describe绑定手机号
 */
public class BindPhoneActivity extends TFBaseActivity {
    @ViewInject(id = R.id.ed_phone)
    private EditText ed_phone;
    @ViewInject(id = R.id.ed_code)
    private EditText ed_code;
    @ViewInject(id = R.id.tv_send_code, click = "toSendCodeClick")
    private TextView tv_send_code;
    @ViewInject(id = R.id.tv_commit, click = "toCommitClick")
    private TextView tv_commit;
    /**
     * Both values come from the launching intent and go unchanged to codeLogin with the phone and
     * code.
     */
    private int type;
    private String uid;

    private CodeTimer codeTimer;
    private AccountImpl accountImpl;

    /**
     * Set from the "logoutStart" extra, which defaults to false when absent; it picks between
     * opening MainActivity and broadcasting the login.
     */
    private boolean logoutStart;


    /**
     * Shows msg.obj as the button label. While the countdown runs, the button is disabled and grey
     * so a second code cannot be requested; at the end it is re-enabled and orange.
     */
    private Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CodeTimer.IN_RUNNING) {
                tv_send_code.setText(msg.obj.toString());
                tv_send_code.setEnabled(false);
                tv_send_code.setTextColor(Color.parseColor("#999999"));
            } else if (msg.what == CodeTimer.END_RUNNING) {
                tv_send_code.setEnabled(true);
                tv_send_code.setText(msg.obj.toString());
                tv_send_code.setTextColor(Color.parseColor("#F08300"));
            }
        }
    };

    @Override
    protected void initData() {
        setTitleName("绑定手机号");
        logoutStart = getIntent().getBooleanExtra("logoutStart", false);
        // Uid and type are read from the extras bundle, so the launching intent must carry one.
        uid = getIntent().getExtras().getString("Uid");
        type = getIntent().getExtras().getInt("type");
        accountImpl = new AccountImpl(this);
        codeTimer = new CodeTimer(mCodeHandler);
    }

    /**
     * 获取验证码
     */
    public void toSendCodeClick(View view) {
        // initData normally creates the timer already; this keeps the start call in sendCode's
        // callback from running on null.
        if (codeTimer == null) {
            codeTimer = new CodeTimer(mCodeHandler);
        }
        // The number goes to getLoginCode as typed; the format check happens only on submit.
        sendCode();
    }

    /**
     * 提交
     */
    public void toCommitClick(View view) {
        // Each failed check shows a toast and returns before any request is made.
        String phone = ed_phone.getText().toString();
        if (!RegexUtils.isMobileNum(phone)) {
            showToast("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(ed_code.getText().toString())) {
            showToast("请输入正确的验证码");
            return;
        }
        accountImpl.codeLogin(ed_phone.getText().toString(), ed_code.getText().toString(), type, uid, new ActionCallbackListener<AccountModel>() {
            @Override
            public void onSuccess(AccountModel data) {
                loginMain(data);
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });

    }

    /**
     * 获取验证码
     */
    private void sendCode() {
        accountImpl.getLoginCode(ed_phone.getText().toString(), new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button usable.
                codeTimer.start();
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    /**
     * @method describe登录成功后
     */
    private void loginMain(AccountModel data) {
        // An editSchemeFlag of 1 is saved as true and any other value as false. The in-memory
        // copies on TFApplication and the persisted copies in AppCache hold the same uid and
        // tokens.
        AppCache.saveSchema(this, data.getEditSchemeFlag() == 1);
        TFApplication.getInstance().setRefreshToken(data.getRefresh_token());
        TFApplication.getInstance().setToken(data.getAccess_token());
        TFApplication.getInstance().setUid(data.getUid());
        AppCache.saveUserId(this, data.getUid());
        AppCache.saveUserToken(this, data.getAccess_token());
        AppCache.saveRefreshToken(this, data.getRefresh_token());

        // A fresh start opens the main screen; otherwise a local broadcast tells screens already
        // open that login happened.
        if (logoutStart) {
            startActivity(MainActivity.class);
        } else {
            sendReceiver();
        }
        setResult(RESULT_OK);
        finish();
        // Cancelling the timer after finish keeps it from posting countdown messages to a closed
        // screen.
        if (null != codeTimer) codeTimer.cancel();

        // Both callbacks are empty, so a failed push binding does not affect the completed login.
        PushServiceFactory.getCloudPushService().bindAccount(data.getUid(), new CommonCallback() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailed(String s, String s1) {

            }
        });

        PushClient.registerSend();
    }

    /**
     * 发送广播
     */
    private void sendReceiver() {
        // LocalBroadcastManager delivers the intent only to receivers inside this app.
        Intent intent = new Intent(AppConstant.ACTION_LOGIN);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

}
