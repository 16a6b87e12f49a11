/*
 * Shows the fare breakdown for a completed express-car trip from a CostModel handed over in the
 * launching intent. initData stores the model in costModel, attaches a CostAdapter to the list and
 * calls bindDataToView, which fills the header texts, shows or hides the coupon and payment rows,
 * and merges the model's JSON cost strings into one list. The right-hand title action reads the
 * same stored costModel to request a billing-rule URL and opens it in WebViewActivity, or shows a
 * toast with the failure message.
 */
package com.dratetix.passenger.activity.car.online;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.car.adapter.CostAdapter;
import com.dratetix.passenger.activity.common.WebViewActivity;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.CostModel;
import com.dratetix.passenger.model.KeyValueModel;
import com.dratetix.passenger.view.NoScrollListView;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快车费用明细页面
 */
public class ExpCostDetailsActivity extends TFBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cost_details;
    }

    @ViewInject(id = R.id.tv_serviceType_str)
    private TextView tv_serviceType_str;

    @ViewInject(id = R.id.tv_service_time)
    private TextView tv_service_time;

    @ViewInject(id = R.id.lv_cost_details)
    private NoScrollListView lv_cost_details;

    @ViewInject(id = R.id.tv_orderAmount)
    private TextView tv_orderAmount;

    @ViewInject(id = R.id.tv_coupon_money)
    private TextView tv_coupon_money;

    @ViewInject(id = R.id.rl_coupon_money)
    private RelativeLayout rl_coupon_money;

    @ViewInject(id = R.id.ll_recharge_type)
    private LinearLayout ll_recharge_type;

    @ViewInject(id = R.id.tv_payAmount)
    private TextView tv_payAmount;

    @ViewInject(id = R.id.tv_papWayStr)
    private TextView tv_papWayStr;

    private CostAdapter costAdapter;

    private AccountImpl accountImpl;

    private CostModel costModel;
    @Override
    protected void initData() {
        setTitleName("费用明细","计费规则");
        // Precondition: the intent must carry a serializable CostModel under the key "Model",
        // because bindDataToView uses it with no null check.
        this.costModel= (CostModel)getIntent().getExtras().getSerializable("Model");
        costAdapter = new CostAdapter(this);
        lv_cost_details.setAdapter(costAdapter);
        accountImpl = new AccountImpl(this);
        bindDataToView(costModel);
    }

    /**
     * 将数据绑定到界面上
     * @param costModel
     */
    private void bindDataToView(CostModel costModel) {
        // TextUtils.isEmpty is true for both null and "", so a missing second service string adds
        // nothing instead of the text "null"; for example "A" with null gives "A", and "A" with
        // "B" gives "AB".
        tv_serviceType_str.setText(costModel.getServiceStr()+(TextUtils.isEmpty(costModel
                .getServiceStr2())?"":costModel.getServiceStr2()));
        tv_service_time.setText(costModel.getDateStr());
        tv_orderAmount.setText(costModel.getOrderAmount());
        // An expFlag of 0 hides the coupon row and the payment block, so their text views are left
        // unfilled; any other value fills the discount, the amount paid and the payment method.
        if (costModel.getExpFlag()==0){
            rl_coupon_money.setVisibility(View.GONE);
            ll_recharge_type.setVisibility(View.GONE);
        }else{
            tv_coupon_money.setText(costModel.getDiscountAmount());
            tv_payAmount.setText(costModel.getPayAmount());
            tv_papWayStr.setText(costModel.getPapWayStr());
        }

        // Each string is itself a JSON array of KeyValueModel items, and they are parsed and
        // appended in order: two strings holding 2 and 1 items give one 3-row list. When the list
        // is null or empty, setData is never called.
        if (costModel.getCostListList()!=null&&costModel.getCostListList().size()>0){
            List<KeyValueModel> listData = new ArrayList<>();
            for (String list:costModel.getCostListList()){
                listData.addAll(JSON.parseArray(list,KeyValueModel.class));
            }
            costAdapter.setData(listData);
        }
    }

    /**
     * 计费规则
     * @param view
     */
    public void onRight(View view){
        // Guards against a tap before initData has stored the model.
        if (costModel==null){
            return;
        }

        // The request body is a JSON object with just the billing rule id and the service project.
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("billingRuleId",costModel.getBillingRuleId());
        map.put("serviceProject",costModel.getServiceProject());
        new AccountImpl(this).showBillingRuleUrl(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                // The page title and the returned rule URL are staged through getExtras() before
                // startActivity is called.
                getExtras().putString("title","计费规则");
                getExtras().putString("url",data.getRestUrl());
                startActivity(WebViewActivity.class);
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }
}
