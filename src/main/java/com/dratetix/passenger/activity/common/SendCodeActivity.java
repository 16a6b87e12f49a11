/*
 * SMS verification step shown before setting or recovering the payment password. `initData` reads
 * the "type" extra, fetches the account asynchronously to fill the phone label and picks the title
 * from the type. The send button requests an SMS. A successful request starts a `CodeTimer`, whose
 * messages `mCodeHandler` uses to lock and then unlock that button. The next button validates the
 * input and has the server check the code. On success it opens `SettingPswActivity` for request
 * 1001, and this screen finishes only when that page reports `RESULT_OK`.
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

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.AccountModel;
import com.dratetix.passenger.util.CodeTimer;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：设置、找回支付密码前的短信验证
 */

public class SendCodeActivity extends TFBaseActivity {

    @ViewInject(id = R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(id = R.id.ed_code)
    private EditText ed_code;
    @ViewInject(id = R.id.tv_send_code, click = "toSendCodeClick")
    private TextView tv_send_code;
    @ViewInject(id = R.id.tv_next, click = "toNextClick")
    private TextView tv_next;

    /**
     * Created lazily on the first send tap; `sendSmsForPayPsd` calls `start()` on it in its
     * success callback, so it relies on `toSendCodeClick` having created it first.
     */
    private CodeTimer codeTimer;
    private int type;

    /**
     * Receives the countdown messages from `CodeTimer`, on the looper of the thread that
     * constructs the activity, and is the only place the send button's state changes.
     */
    private Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // While the countdown runs, `msg.obj` carries the text to show and the button stays
            // disabled, so no repeat request can be sent until `END_RUNNING` arrives and restores
            // the enabled state and orange colour.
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
    protected int getLayoutId() {
        return R.layout.activity_send_code;
    }

    @Override
    protected void initData() {
        // The caller must pass an extras bundle; a missing "type" key reads as 0, which selects
        // the set-password title, and any non-zero value selects recovery.
        type = getIntent().getExtras().getInt("type");
        // The phone label is filled only when this request succeeds; `toNextClick` refuses to
        // continue while it is still empty.
        getAccountMsg();

        if (type == 0) {
            setTitleName("设置支付密码");
        } else {
            setTitleName("找回支付密码");
        }
    }

    public void toSendCodeClick(View view) {
        if (codeTimer == null) {
            codeTimer = new CodeTimer(mCodeHandler);
        }
        sendSmsForPayPsd();
    }

    public void toNextClick(View view) {
        if (TextUtils.isEmpty(ed_code.getText().toString())) {
            showToast("请输入正确的验证码");
            return;
        }

        if (TextUtils.isEmpty(tv_phone.getText().toString())) {
            showToast("账号获取失败，请返回重试！");
            return;
        }

        checkSmsForPayPsd();
    }

    //发送验证码
    private void sendSmsForPayPsd() {
        Map<String, Object> map = new HashMap<>();
        // The body carries only the client field, so no phone number is sent from this screen.
        map.put("client", 1);
        new AccountImpl(this).sendSmsForPayPsd(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                // The countdown starts only after the server accepted the request, so a failed
                // send leaves the button usable for another try.
                codeTimer.start();
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    //验码审核
    private void checkSmsForPayPsd() {
        Map<String, Object> map = new HashMap<>();
        map.put("client", 1);
        map.put("code", ed_code.getText().toString());
        new AccountImpl(this).checkSmsForPayPsd(JSON.toJSONString(map),
                new ActionCallbackListener<ReturnEntity>() {
                    @Override
                    public void onSuccess(ReturnEntity data) {
                        // These keys are exactly the ones `SettingPswActivity.initData` reads; the
                        // request code 1001 is matched in `onActivityResult` below.
                        getExtras().putString("Phone", tv_phone.getText().toString());
                        getExtras().putString("Code", ed_code.getText().toString());
                        getExtras().putInt("Type", type);
                        startActivityForResult(SettingPswActivity.class, 1001);
                    }

                    @Override
                    public void onFailure(String message) {
                        showToast(message);
                    }
                });
    }

    //获取用户账户信息
    private void getAccountMsg() {
        new AccountImpl(this).getUserInfo(new ActionCallbackListener<AccountModel>() {
            @Override
            public void onSuccess(AccountModel data) {
                tv_phone.setText(data.getUsername());
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful password change closes this screen; backing out of the password page
        // leaves it open so the user can retry.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
