/*
 * Shows the fee breakdown of one order whose id arrives in the extra "OderId". initData asks
 * AccountImpl for the cost details with this activity as callback; onSuccess keeps the model and
 * binds it to the views, and onFailure shows the error as a toast. The right title button "计费规则"
 * uses the kept model to request a billing-rule URL and opens it in WebViewActivity, and does
 * nothing until the details have arrived.
 */
package com.dratetix.passenger.activity.car;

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
 * 费用明细
 *
 */
public class CostDetailsActivity extends TFBaseActivity implements ActionCallbackListener<CostModel> {

    @ViewInject(id = R.id.tv_serviceType_str)
    private TextView tv_serviceType_str;
    @ViewInject(id = R.id.tv_service_time)
    private TextView tv_service_time;
    @ViewInject(id = R.id.tv_orderAmount)
    private TextView tv_orderAmount;
    @ViewInject(id = R.id.lv_cost_details)
    private NoScrollListView lv_cost_details;

    @ViewInject(id = R.id.rl_coupon_money)
    private RelativeLayout rl_coupon_money;
    @ViewInject(id = R.id.tv_coupon_money)
    private TextView tv_coupon_money;
    @ViewInject(id = R.id.tv_payAmount)
    private TextView tv_payAmount;
    @ViewInject(id = R.id.tv_papWayStr)
    private TextView tv_papWayStr;

    @ViewInject(id = R.id.ll_recharge_type)
    private LinearLayout ll_recharge_type;//充值方式
    private CostAdapter costAdapter;
    private AccountImpl accountImpl;
    private String oderId;
    /**
     * Null until onSuccess; onRight uses it to know the details are loaded.
     */
    private CostModel costModel;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_cost_details;
    }

    @Override
    protected void initData() {
        setTitleName("费用明细", "计费规则");
        oderId = getIntent().getExtras().getString("OderId");
        costAdapter = new CostAdapter(this);
        lv_cost_details.setAdapter(costAdapter);
        accountImpl = new AccountImpl(this);
        accountImpl.getOrderCostDetail(oderId, this);
    }

    @Override
    public void onSuccess(CostModel costModel) {
        this.costModel = costModel;
        bindDataToView(costModel);
    }

    @Override
    public void onFailure(String errorEvent) {
        showToast(errorEvent);
    }

    private void bindDataToView(CostModel costModel){
        // The optional second service string is appended, with null or empty turned into "".
        tv_serviceType_str.setText(costModel.getServiceStr() + (TextUtils.isEmpty(costModel.getServiceStr2())?"":costModel.getServiceStr2()));
        tv_service_time.setText(costModel.getDateStr());
        tv_orderAmount.setText(costModel.getOrderAmount());
        //expFlag 0显示费用明细  1优惠券和充值方式
        if(costModel.getExpFlag()==0){
            rl_coupon_money.setVisibility(View.GONE);
            ll_recharge_type.setVisibility(View.GONE);
        }else{
            tv_coupon_money.setText(costModel.getDiscountAmount());
            tv_payAmount.setText(costModel.getPayAmount());
            tv_papWayStr.setText(costModel.getPapWayStr());
        }


        // Each element is itself a JSON array of KeyValueModel; all arrays are flattened in order,
        // so strings with 2 and 3 entries give 5 rows. A null or empty list leaves the adapter
        // unchanged.
        if (costModel.getCostListList() != null && costModel.getCostListList().size() > 0) {
            List<KeyValueModel> list = new ArrayList<>();
            for (String costItem : costModel.getCostListList()) {
                list.addAll(JSON.parseArray(costItem, KeyValueModel.class));
            }
            costAdapter.setData(list);
        }
    }

    public void onRight(View view) {
        if (costModel == null)
            return;
        // Both billing-rule fields are sent as one JSON string.
        Map<String,String> param=new HashMap<>();
        param.put("billingRuleId",costModel.getBillingRuleId());
        param.put("serviceProject",costModel.getServiceProject());
        new AccountImpl(this).showBillingRuleUrl(JSON.toJSONString(param), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                // Title and the returned restUrl go into the bundle from getExtras() under "title"
                // and "url" before WebViewActivity is started.
                getExtras().putString("title", "计费规则");
                getExtras().putString("url", data.getRestUrl());
                startActivity(WebViewActivity.class);
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);

            }
        });
    }
}
