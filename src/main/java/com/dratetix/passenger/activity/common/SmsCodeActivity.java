/*
 * Second step of SMS login. The screen shows the number from the "PHONE" extra, starts the
 * countdown at once, and submits the code through `codeLogin` as soon as the input view reports
 * completion. This activity is itself the `codeLogin` callback: success runs `loginMain`, which
 * stores the tokens, navigates, closes the screen and binds push to the user id. Failure clears
 * the input. The login button doubles as the resend button once the countdown ends.
 */
package com.dratetix.passenger.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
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
import com.dratetix.passenger.util.LogUtil;
import com.dratetix.passenger.view.VerificationCodeInput;
import com.dratetix.passenger.viewinject.ViewInject;

/**
 * Implementing `ActionCallbackListener` makes `onSuccess` and `onFailure` below the `codeLogin`
 * result handlers, separate from the anonymous listener used for resending.
 */
public class SmsCodeActivity extends TFBaseActivity implements VerificationCodeInput.Listener,
        ActionCallbackListener<AccountModel> {

    @ViewInject(id = R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(id = R.id.view_verify_code)
    private VerificationCodeInput view_verify_code;
    @ViewInject(id = R.id.tv_login, click = "toLoginClick")
    private TextView tv_login;
    @ViewInject(id = R.id.iv_close, click = "toCloseClick")
    private ImageView iv_close;

    private AccountImpl accountImpl;
    private String phone;
    private String code;
    /**
     * Read from the intent in `initData`; decides in `loginMain` whether to start `MainActivity`
     * or broadcast the login.
     */
    private boolean logoutStart;

    private CodeTimer codeTimer;
    /**
     * While running, the countdown text comes from `msg.obj` and the button is greyed out and
     * disabled; at the end it gets fixed resend text instead of `msg.obj`.
     */
    private Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CodeTimer.IN_RUNNING) {
                tv_login.setText(msg.obj.toString());
                tv_login.setEnabled(false);
                tv_login.setBackgroundResource(R.drawable.shape_gray);
            } else if (msg.what == CodeTimer.END_RUNNING) {
                tv_login.setEnabled(true);
                tv_login.setText("重新发送验证码");
                tv_login.setBackgroundResource(R.drawable.btn_login);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needClipBoard = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sms;
    }

    @Override
    protected void initData() {
        setHideTitle();
        logoutStart = getIntent().getBooleanExtra("logoutStart", false);
        phone = getIntent().getExtras().getString("PHONE");
        tv_phone.setText(phone);
        accountImpl = new AccountImpl(this);

        view_verify_code.setOnCompleteListener(this);
        // The countdown starts as soon as the screen opens, so resend is blocked from the start.
        codeTimer = new CodeTimer(mCodeHandler);
        codeTimer.start();
    }

    private void sendSmsClick() {
        accountImpl.getLoginCode(phone, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                // The countdown restarts only after the server accepted the resend.
                codeTimer.start();
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    public void toLoginClick(View view) {
        // `initData` already creates the timer; this guard only covers it being null.
        if (codeTimer == null) {
            codeTimer = new CodeTimer(mCodeHandler);
        }
        sendSmsClick();
    }

    @Override
    public void onComplete(String code) {
        SmsCodeActivity.this.code = code;
        // The result comes back through this class's `onSuccess` or `onFailure`; 0 and null are
        // passed through unchanged.
        accountImpl.codeLogin(phone, code, 0, null, this);
    }

    @Override
    public void onSuccess(AccountModel data) {
        // A null account is ignored without a message, leaving the entered code in place.
        if (data != null) {
            loginMain(data);
        }
    }

    @Override
    public void onFailure(String message) {
        showToast(message);
        view_verify_code.initView();
    }

    public void toCloseClick(View view) {
        finish();
    }

    private void loginMain(AccountModel account) {
        // Stores true only when `editSchemeFlag` equals 1.
        AppCache.saveSchema(this, account.getEditSchemeFlag() == 1);
        // The same token, refresh token and uid go both to the application object and to
        // `AppCache`, mirroring what `SettingsActivity` clears on logout.
        TFApplication.getInstance().setRefreshToken(account.getRefresh_token());
        TFApplication.getInstance().setToken(account.getAccess_token());
        TFApplication.getInstance().setUid(account.getUid());
        AppCache.saveUserId(this, account.getUid());
        AppCache.saveUserToken(this, account.getAccess_token());
        AppCache.saveRefreshToken(this, account.getRefresh_token());

        // After a logout the app is restarted at `MainActivity`; otherwise an in-process
        // `ACTION_LOGIN` broadcast is sent through `LocalBroadcastManager` so registered receivers
        // can react.
        if (logoutStart) {
            startActivity(MainActivity.class);
        } else {
            sendReceiver();
        }

        // The result is set before `finish` so the caller receives `RESULT_OK`.
        setResult(RESULT_OK);
        finish();

        // Cancelled here, and `onDestroy` cancels it again.
        if (codeTimer != null) {
            codeTimer.cancel();
        }

        // Push binding uses the new uid, and its outcome is only logged.
        PushServiceFactory.getCloudPushService().bindAccount(account.getUid(), new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtil.e(TAG, s);
            }

            @Override
            public void onFailed(String s, String s1) {
                LogUtil.e(TAG, s + "---" + s1);
            }
        });

        PushClient.registerSend();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }

    private void sendReceiver() {
        Intent intent = new Intent(AppConstant.ACTION_LOGIN);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

}
