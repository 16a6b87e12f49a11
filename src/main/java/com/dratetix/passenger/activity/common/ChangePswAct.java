/*
 * Changes the payment password, with a shortcut for a forgotten one. Submit checks fields in a
 * fixed order: old password non-empty, new password non-empty, then the repeat equal to the new
 * one. It then posts client, neoPayPasscode and oldPayPasscode as JSON to changePayPsd, and on
 * success shows a toast and finishes. The forgot-password link starts SendCodeActivity with the
 * extra type set to 1.
 */
package com.dratetix.passenger.activity.common;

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
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * @class describe修改支付密码
 */
public class ChangePswAct extends TFBaseActivity {

    @ViewInject(id = R.id.ed_yuan_psw) private EditText ed_yuan_psw;
    @ViewInject(id = R.id.ed_new_psw) private EditText ed_new_psw;
    @ViewInject(id = R.id.ed_re_new_psw) private EditText ed_re_new_psw;
    @ViewInject(id = R.id.tv_forget_psw, click = "toForgetPswClick") private TextView tv_forget_psw;
    @ViewInject(id = R.id.tv_commit, click = "toCommitClick") private TextView tv_commit;

    @Override
    protected void initData() {
        setTitleName("设置支付密码");
    }

    /**
     * 忘记支付密码
     */
    public void toForgetPswClick(View view) {
        // The extra is put in the shared extras before the start call so SendCodeActivity receives
        // type 1.
        getExtras().putInt("type",1);
        startActivity(SendCodeActivity.class);
    }

    /**
     * 确定提交
     */
    public void toCommitClick(View view) {
        String oldPsd = ed_yuan_psw.getText().toString();
        String newPsd = ed_new_psw.getText().toString();
        String reNewPsd = ed_re_new_psw.getText().toString();
        // Only the first failing check shows its toast. For example, old "123456" with an empty
        // new password reports the new one. A non-empty new password with an empty repeat fails as
        // a mismatch.
        if (TextUtils.isEmpty(oldPsd)) {
            showToast("请正确输入原支付密码");
        } else if (TextUtils.isEmpty(newPsd)) {
            showToast("请正确输入新支付密码");
        } else if (!newPsd.equals(reNewPsd)) {
            showToast("两次新密码不一致");
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("client", 1);
            map.put("neoPayPasscode", newPsd);
            map.put("oldPayPasscode", oldPsd);


            AccountImpl accountImpl = new AccountImpl(this);
            // No result code is set on success, so the caller gets the default result when this
            // screen finishes.
            accountImpl.changePayPsd(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
                @Override
                public void onSuccess(ReturnEntity data) {
                    showToast("设置成功");
                    finish();
                }

                @Override
                public void onFailure(String message) {
                    showToast(message);
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_psw;
    }
}
