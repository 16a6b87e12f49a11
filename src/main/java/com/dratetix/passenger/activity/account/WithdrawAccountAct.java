/*
 * Lets the user pick which of two payout accounts a withdrawal goes to, and hands that choice back
 * to the screen that opened it. initData loads the account summary through
 * AccountImpl.userCashOutIndex into model, and initView paints each account's binding state from
 * it. Radio changes record the checked position in withDrawType. onRight checks that the matching
 * account is bound and returns the position as the TYPE extra with RESULT_OK. The bind links open
 * BindAccountAct for a result, and a successful return reloads the summary so the labels update.
 */
package com.dratetix.passenger.activity.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.WithDrawModel;
import com.dratetix.passenger.viewinject.ViewInject;

public class WithdrawAccountAct extends TFBaseActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(id = R.id.tv_wechart_bind, click = "toBindWechartClick")
    private TextView tv_wechart_bind;
    @ViewInject(id = R.id.tv_alipay_bind, click = "toBindAliPayClick")
    private TextView tv_alipay_bind;
    @ViewInject(id = R.id.rgs)
    private RadioGroup rgs;
    @ViewInject(id = R.id.rb_wechart)
    private RadioButton rb_wechart;
    @ViewInject(id = R.id.rb_alipay)
    private RadioButton rb_alipay;
    private AccountImpl accountImpl;
    private WithDrawModel model;
    /**
     * Holds the position of the checked button among all of rgs's children, so it follows layout
     * order; onRight and the caller read it as 0 or 1.
     */
    private int withDrawType;//提现方式(0为微信，1为支付宝。）

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw_account;
    }

    @Override
    protected void initData() {
        setTitleName("选择提现账号", " 确定");
        accountImpl = new AccountImpl(this);
        // The button is checked before the listener is attached, so onCheckedChanged does not run
        // for this first choice and withDrawType keeps its default of 0.
        rb_wechart.setChecked(true);
        rgs.setOnCheckedChangeListener(this);
        userCashOutIndex();
    }

    /**
     * 提现账户页面
     */
    private void userCashOutIndex() {
        accountImpl.userCashOutIndex("", new ActionCallbackListener<WithDrawModel>() {
            @Override
            public void onSuccess(WithDrawModel data) {
                model = data;
                // initView reads model without a null check, so it runs only from this success
                // path after model is set.
                initView();
            }

            @Override
            public void onFailure(String strMsg) {
                showToast(strMsg);
            }
        });
    }

    private void initView() {
        // A flag of 0 means unbound and shows a gray prompt; any other value shows the bound name
        // or account in red.
        if (model.getWxBindingFlag() == 0) {
            tv_wechart_bind.setText("未绑定 >");
            tv_wechart_bind.setTextColor(Color.parseColor("#999999"));
        } else {
            tv_wechart_bind.setText("(" + model.getWxNicknameCash() + ")");
            tv_wechart_bind.setTextColor(getResources().getColor(R.color.font_red));
        }
        if (model.getAliBindingFlag() == 0) {
            tv_alipay_bind.setText("未绑定 >");
            tv_alipay_bind.setTextColor(Color.parseColor("#999999"));
        } else {
            tv_alipay_bind.setText("(" + model.getAliAccount() + ")");
            tv_alipay_bind.setTextColor(getResources().getColor(R.color.font_red));
        }
    }

    /**
     * 提现账户选择
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View r = group.findViewById(checkedId);
        int index = group.indexOfChild(r);
        withDrawType = index;

    }

    /**
     * 绑定微信或者支付宝
     */
    public void toBindWechartClick(View v) {
        // Both bind handlers use request code 1001, so onActivityResult refetches the summary
        // whichever account was bound; the Type extra (0 or 1) is what tells the two apart.
        getExtras().putSerializable("Model", model);
        getExtras().putInt("Type", 0);
        startActivityForResult(BindAccountAct.class, 1001);
    }

    public void toBindAliPayClick(View v) {
        getExtras().putSerializable("Model", model);
        getExtras().putInt("Type", 1);
        startActivityForResult(BindAccountAct.class, 1001);
    }


    /**
     * 确定  返回提现页面，并传递值
     */
    public void onRight(View v) {
        // model stays null until the first fetch succeeds, so a confirm tap before then does
        // nothing.
        if (model == null) {
            return;
        }
        // For any position other than 0 or 1 neither bind check runs and the position is returned
        // as is.
        if (withDrawType == 0) {
            if (model.getWxBindingFlag() == 0) {
                showToast("您还未绑定微信账号");

                return;
            }

        } else if (withDrawType == 1) {
            if (model.getAliBindingFlag() == 0) {
                showToast("您还未绑定支付宝账号");
                return;
            }
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // WithdrawActivity reads this TYPE extra when it gets RESULT_OK for its request 1001.
        bundle.putInt("TYPE", withDrawType);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);

        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloading the summary lets initView show the binding made on the screen that just
        // closed.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            userCashOutIndex();
        }
    }

}
