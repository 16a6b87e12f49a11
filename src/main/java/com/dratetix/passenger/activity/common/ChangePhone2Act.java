/*
 * Second step of changing the account phone number, opened by ChangePhoneAct with the code
 * verified for the current number. The user enters the new number and requests a code with type 1.
 * The user then submits the new number, the new code and the earlier code to changeUsername. On
 * success it sets RESULT_OK and finishes, which lets ChangePhoneAct finish as well. The screen
 * reuses BindPhoneActivity's layout and countdown handler behaviour.
 */
package com.dratetix.passenger.activity.common;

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
import com.dratetix.passenger.util.CodeTimer;
import com.dratetix.passenger.util.RegexUtils;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * @class describe输入新手机
 */
public class ChangePhone2Act extends TFBaseActivity {
    @ViewInject(id = R.id.ed_phone) private EditText ed_phone;
    @ViewInject(id = R.id.ed_code) private EditText ed_code;
    @ViewInject(id = R.id.tv_send_code, click = "toSendCodeClick") private TextView tv_send_code;
    @ViewInject(id = R.id.tv_commit, click = "toCommitClick") private TextView tv_commit;
    private CodeTimer codeTimer;
    /**
     * The code checked on the previous screen for the current number, sent here as oldCode.
     */
    private String code;

    /**
     * Disables the button in grey while the countdown runs and re-enables it in orange at the end,
     * showing msg.obj as the label.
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
        setTitleName("修改手机号");
        // ChangePhoneAct stores this value under "Code" before starting this screen.
        code = getIntent().getExtras().getString("Code");
    }

    /**
     * 获取验证码
     */
    public void toSendCodeClick(View view) {
        // The timer exists only after the first tap, so the start call in the send callback
        // depends on this.
        if (codeTimer == null) {
            codeTimer = new CodeTimer(mCodeHandler);
        }
        sendSmsForUsername();
    }

    /**
     * 提交 - 确定修改
     */
    public void toCommitClick(View view) {
        String phone = ed_phone.getText().toString();
        if (!RegexUtils.isMobileNum(phone)) {
            showToast("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(ed_code.getText().toString())) {
            showToast("请输入正确的验证码");
            return;
        }
        changeUsername();
    }

    /**
     * 发送短信 - 修改手机后获取验证码
     */
    private void sendSmsForUsername() {
        // The format check happens before the request, so a malformed number never triggers an
        // SMS.
        String phone = ed_phone.getText().toString();
        if (!RegexUtils.isMobileNum(phone)) {
            showToast("请输入正确的手机号");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("client", 1);
        map.put("neoUsername", ed_phone.getText().toString());
        // The value 1 marks the send for the new number; ChangePhoneAct sends 0 for the current
        // one.
        map.put("type", 1);

        AccountImpl accountImpl = new AccountImpl(this);
        accountImpl.sendSmsForUsername(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                codeTimer.start();
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    /**
     * 修改手机
     */
    private void changeUsername() {
        // neoCode and neoUsername come from the two fields, and oldCode links this change to the
        // first step's verification.
        Map<String, Object> map = new HashMap<>();
        map.put("client", 1);
        map.put("neoCode", ed_code.getText().toString());
        map.put("neoUsername", ed_phone.getText().toString());
        map.put("oldCode", code);

        AccountImpl accountImpl = new AccountImpl(this);
        accountImpl.changeUsername(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                showToast("修改成功");
                // ChangePhoneAct treats RESULT_OK for request 1001 as success and closes too.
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
    protected int getLayoutId() {
        // This shared layout must keep the ids ed_phone, ed_code, tv_send_code and tv_commit.
        return R.layout.activity_bind_phone;
    }
}
