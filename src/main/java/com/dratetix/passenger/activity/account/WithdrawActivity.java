/*
 * Runs the withdrawal form: it loads the account summary (minimum amount, balance, account names)
 * into model, lets the user choose a payout account and an amount, and submits a cash-out
 * application. The account comes back from WithdrawAccountAct under request code 1001 as the TYPE
 * extra. That return also reloads the summary, and bindDataToView labels the chosen account from
 * model. toWithDrawClick requires a loaded model, an amount between the minimum and the balance,
 * and a chosen account. It then posts JSON with accountType and money, and closes with RESULT_OK
 * on success.
 */
package com.dratetix.passenger.activity.account;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.WithDrawModel;
import com.dratetix.passenger.view.AutoClearNoZeroEditText;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class WithdrawActivity extends TFBaseActivity {
    @ViewInject(id = R.id.tv_withdraw_account)
    private TextView tv_withdraw_account;
    @ViewInject(id = R.id.rl_withdraw_account, click = "toWithdrawAccountClick")
    private RelativeLayout rl_withdraw_account;
    @ViewInject(id = R.id.tv_min_withdraw)
    private TextView tv_min_withdraw;
    @ViewInject(id = R.id.tv_balance)
    private TextView tv_balance;
    @ViewInject(id = R.id.et_money)
    private AutoClearNoZeroEditText et_money;
    @ViewInject(id = R.id.tv_all_withdraw, click = "toAllWithDrawClick")
    private TextView tv_all_withdraw;
    @ViewInject(id = R.id.tv_withdraw, click = "toWithDrawClick")
    private TextView tv_withdraw;
    @ViewInject(id = R.id.tv_withdraw_url, click = "toWithDrawUrlClick")
    private TextView tv_withdraw_url;
    /**
     * -1 means no account has been chosen yet. It changes only when WithdrawAccountAct returns
     * one, and submission is refused while it stays -1.
     */
    private int type = -1;//0:微信 ，1：支付宝
    private AccountImpl accountImpl;
    private WithDrawModel model;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected void initData() {
        setTitleName("提现", "提现记录");
        accountImpl = new AccountImpl(this);
        userCashOutIndex();
    }

    /**
     * 进入提现页面时，调用此接口
     */
    private void userCashOutIndex() {
        accountImpl.userCashOutIndex("", new ActionCallbackListener<WithDrawModel>() {

            @Override
            public void onSuccess(WithDrawModel data) {
                model = data;
                // bindDataToView reads model without a null check, so it is called only here,
                // after model is set.
                bindDataToView();
            }

            @Override
            public void onFailure(String strMsg) {
                showToast(strMsg);
            }
        });
    }

    /**
     * 数据绑定到控件
     */
    private void bindDataToView() {
        tv_min_withdraw.setText("最低提现金额 ¥" + model.getMinCashOut() + "元");
        tv_balance.setText("钱包余额  ¥" + model.getBalance() + "元");
        // While type is -1 neither branch runs, and the account label keeps the text the layout
        // gave it.
        if (type == 0) {
            tv_withdraw_account.setText("提现到微信(" + model.getWxNicknameCash() + ") >");
        } else if (type == 1) {
            tv_withdraw_account.setText("提现到支付宝(" + model.getAliRealnameCash() + ") >");
        }

    }

    /**
     * 全部金额提现
     */
    public void toAllWithDrawClick(View v) {
        if (model == null) {
            return;
        }
        // Fills the input with the full balance, which sits exactly on the upper bound accepted by
        // toWithDrawClick.
        et_money.setText(model.getBalance() + "");
    }

    /**
     * 提现点击事件
     */
    public void toWithDrawClick(View v) {
        if (model == null) {
            return;
        }
        final String money = et_money.getText().toString();
        if (TextUtils.isEmpty(money)) {
            showToast("请输入正确的提现金额");
            return;
        } else {
            double inputMoney = Double.parseDouble(money);
            // Both bounds are inclusive: with a minimum of 10 and a balance of 50, amounts of 10
            // and 50 pass while 9.99 and 50.01 are rejected.
            if (inputMoney < model.getMinCashOut()
                    || inputMoney > model.getBalance()) {
                showToast("请输入正确的提现金额");
                return;
            }
        }

        if (type == -1) {
            showToast("请选择提现账号");
            return;
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            // The server field is one-based: type 0 is sent as 1 and type 1 as 2.
            map.put("accountType", (type + 1));
            // money is sent as the typed string, not as the parsed double used for the range
            // check.
            map.put("money", money);
            accountImpl.userApplyCashOut(JSON.toJSONString(map), new ActionCallbackListener<String>() {

                @Override
                public void onSuccess(String data) {
                    showToast("提现申请已提交");
                    // RESULT_OK tells the opening screen that an application was submitted.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(String strMsg) {
                    showToast(strMsg);
                }
            });
        }
    }

    /**
     * 选择提现账户
     */
    public void toWithdrawAccountClick(View v) {
        startActivityForResult(WithdrawAccountAct.class, 1001);
    }

    /**
     * 选择提现账户后，返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            userCashOutIndex();
            // The activity started with 1001 here is WithdrawAccountAct, whose RESULT_OK reply
            // carries TYPE in its extras.
            type = data.getExtras().getInt("TYPE");
        }
    }

    /**
     * 提现记录
     */
    public void onRight(View v) {
        getExtras().putInt("type", 1);
        startActivity(TradeActivity.class);
    }

    /**
     * 提现说明点击事件
     */
    public void toWithDrawUrlClick(View v) {
        getStaticUrlWithToken(11, "提现说明");
    }
}
