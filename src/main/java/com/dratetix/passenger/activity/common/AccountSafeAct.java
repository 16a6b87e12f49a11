/*
 * Account security screen. On start it requests the user's auth state and account info separately,
 * and each result is stored in a field that a click handler needs before it can open the real-name
 * auth or change-phone screen. Setting the pay password first asks the server whether a passcode
 * exists, then routes to one of two screens. Both child screens are opened with request code 1001,
 * and a RESULT_OK return re-fetches both records so the auth state and phone shown are refreshed.
 */
package com.dratetix.passenger.activity.common;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.account.RealAuthActivity;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.AccountModel;
import com.dratetix.passenger.util.FormatUtil;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class AccountSafeAct extends TFBaseActivity {
    @ViewInject(click = "toRealAuthClick", id = R.id.linear_accountsafe)
    private RelativeLayout linear_accountsafe;
    @ViewInject(id = R.id.tv_auth_state)
    private TextView tv_auth_state;
    @ViewInject(id = R.id.tv_phone)
    private TextView tv_phone;

    @ViewInject(click = "toSettingPayPswClick", id = R.id.linear_emergencycontact)
    private LinearLayout linear_emergencycontact;
    @ViewInject(click = "toChangePhoneClick", id = R.id.linear_travelsafe)
    private LinearLayout linear_travelsafe;
    private AccountModel accountModel;
    private AccountModel model;

    @Override
    protected void initData() {
        setTitleName("账号安全");

        getUserAuthState();
        getAccountMsg();
    }

    //实名认证
    public void toRealAuthClick(View view){
        // model stays null until getUserAuthState succeeds, so a tap before then does nothing.
        if (model == null) {
            return;
        }
        // The whole auth-state model is handed to RealAuthActivity as a serializable extra under
        // "Model".
        getExtras().putSerializable("Model",model);
        startActivityForResult(RealAuthActivity.class, 1001);
    }

    //设置支付密码
    public void toSettingPayPswClick(View view){
        isPassCodeExist();
    }
    //更换手机号
    public void toChangePhoneClick(View view){
        // accountModel is set only once getAccountMsg succeeds; a tap before then does nothing.
        if (accountModel == null) {
            return;
        }
        getExtras().putString("Phone",accountModel.getUsername());
        startActivityForResult(ChangePhoneAct.class, 1001);
    }

    private void isPassCodeExist(){
        Map<String, Object> map = new HashMap<>();
        map.put("client",1);
        new AccountImpl(this).isPasscodeExist(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                // A false flag leads to SendCodeActivity, with type 0 put into the extras first; a
                // true flag goes straight to ChangePswAct.
                if (!data.isFlag()) {
                    getExtras().putInt("type", 0);
                    startActivity(SendCodeActivity.class);
                } else {
                    startActivity(ChangePswAct.class);
                }
            }
            // On failure the message is shown to the user.
            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    private void getAccountMsg() {
        new AccountImpl(this).getUserInfo(new ActionCallbackListener<AccountModel>() {
            @Override
            public void onSuccess(AccountModel data) {
                accountModel = data;
                // The label shows the number run through FormatUtil.splitNumber, while
                // accountModel keeps the raw username that toChangePhoneClick passes on.
                tv_phone.setText(FormatUtil.splitNumber(data.getUsername()));
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    private void getUserAuthState() {
        // An empty string is passed as the request body for the auth-state query.
        new AccountImpl(this).getUserAuthState("",new ActionCallbackListener<AccountModel>() {
            @Override
            public void onSuccess(AccountModel data) {
                model = data;
                tv_auth_state.setText(data.getUserAuthStateStr());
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
       // Both child screens share code 1001, so an OK result from either one reloads both the auth
       // state and the phone.
       if (requestCode==1001&&resultCode== RESULT_OK){
           getUserAuthState();
           getAccountMsg();
       }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_safe;
    }
}
