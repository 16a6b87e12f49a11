/*
 * Final step of setting or recovering the payment password. `initData` reads the Phone, Code and
 * Type extras from `SendCodeActivity`, puts the phone in the heading and picks the title from the
 * type. It then registers as the completion listener of the `VerificationCodeInput`. When input
 * completes, the entered string is sent as payPasscode together with the earlier SMS code. Success
 * returns `RESULT_OK` and finishes, which also closes the SMS screen; failure clears the input for
 * another attempt.
 */
package com.dratetix.passenger.activity.common;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.view.VerificationCodeInput;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：设置、找回支付密码页面
 */

public class SettingPswActivity extends TFBaseActivity implements VerificationCodeInput.Listener {

    @ViewInject(id = R.id.tv_setting_title)
    private TextView tv_setting_title;
    @ViewInject(id = R.id.view_verify_code)
    private VerificationCodeInput view_verify_code;

    private int type;
    private String phone;
    /**
     * Holds the SMS code verified on the previous screen, not the password the user types here.
     */
    private String code;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_psw;
    }

    @Override
    protected void initData() {
        phone = getIntent().getExtras().getString("Phone");
        code = getIntent().getExtras().getString("Code");
        type = getIntent().getExtras().getInt("Type");

        tv_setting_title.setText("请为您的账号" + phone + "设置支付密码");

        if (type == 0) {
            setTitleName("设置支付密码");
        } else {
            setTitleName("找回支付密码");
        }

        view_verify_code.setOnCompleteListener(this);
    }

    /**
     * The parameter is the value typed into the input view, i.e. the new payment password, despite
     * sharing its name with the field.
     */
    @Override
    public void onComplete(String code) {
        setPassword(code);
    }

    //设置、找回支付密码
    private void setPassword(String pwd) {
        Map<String, Object> map = new HashMap<>();
        map.put("client", 1);
        // Uses the field, i.e. the SMS code, while the parameter `pwd` goes into payPasscode.
        map.put("code", code);
        map.put("payPasscode", pwd);
        new AccountImpl(this).setPayPsd(JSON.toJSONString(map),
                new ActionCallbackListener<ReturnEntity>() {
                    @Override
                    public void onSuccess(ReturnEntity data) {
                        showToast("设置成功");
                        // `SendCodeActivity.onActivityResult` finishes itself when it sees this
                        // result for request 1001.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(String message) {
                        showToast(message);
                        // Calls `initView` on the input view so another password can be entered
                        // after a rejected attempt.
                        view_verify_code.initView();
                    }
                });
    }

}
