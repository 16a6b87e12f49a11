/*
 * First step of changing the account phone number. It shows the current number from the "Phone"
 * extra and sends an SMS code to it with type 0. It verifies the entered code through
 * checkSmsForUsername, then opens ChangePhone2Act for result 1001 with that code. When
 * ChangePhone2Act returns RESULT_OK, this screen also returns RESULT_OK and finishes, so its
 * caller sees one result for the whole change.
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
import com.dratetix.passenger.util.CodeTimer;
import com.dratetix.passenger.util.FormatUtil;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * @class describe修改手机号
 */
public class ChangePhoneAct extends TFBaseActivity {
    @ViewInject(id = R.id.tv_title) private TextView tv_title;
    @ViewInject(id = R.id.tv_phone) private TextView tv_phone;
    @ViewInject(id = R.id.ed_code) private EditText ed_code;
    @ViewInject(id = R.id.tv_send_code, click = "toSendCodeClick") private TextView tv_send_code;
    @ViewInject(id = R.id.tv_next, click = "toNextClick") private TextView tv_next;
    private CodeTimer codeTimer;
    /**
     * The current number, used in the title text and as neoUsername for the code request.
     */
    private String phone;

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
        // The number is read from the extras bundle, so the launching intent must carry one.
        phone = getIntent().getExtras().getString("Phone");
        tv_title.setText("您当前的手机号为 " + FormatUtil.splitNumber(phone) + "  修改后，您当前账号中的行程信息、个人资产不变");
    }

    /**
     * 获取验证码
     */
    public void toSendCodeClick(View view) {
        // The timer is created on the first tap; the send callback starts it only after the server
        // accepts the request.
        if (codeTimer == null) {
            codeTimer = new CodeTimer(mCodeHandler);
        }
        sendSmsForUsername();
    }

    /**
     * 下一步
     */
    public void toNextClick(View view) {
        // Only an empty code is rejected here; the server decides whether the code matches.
        if (TextUtils.isEmpty(ed_code.getText().toString())) {
            showToast("请输入正确的验证码");
            return;
        }
        checkSmsForUsername(ed_code.getText().toString());
    }


    /**
     * 发送短信 - 修改手机
     */
    private void sendSmsForUsername() {

        Map<String, Object> map = new HashMap<>();
        map.put("client", 1);
        map.put("neoUsername", phone);
        // The value 0 marks the send for the current number, against 1 in ChangePhone2Act for the
        // new one.
        map.put("type", 0);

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
     * 验证短信 - 修改手机号
     */
    private void checkSmsForUsername(String code) {

        // The check carries just the client and the code, with no phone number.
        Map<String, Object> map = new HashMap<>();
        map.put("client", 1);
        map.put("code", code);

        AccountImpl accountImpl = new AccountImpl(this);
        accountImpl.checkSmsForUsername(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                // The verified code is stored under "Code", which ChangePhone2Act reads and later
                // sends as oldCode.
                getExtras().putString("Code", code);
                startActivityForResult(ChangePhone2Act.class,1001);
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as backing out of the second step, keeps this screen open so the
        // user can try again.
        if (requestCode ==1001 && resultCode ==RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_phone;
    }
}
