/*
 * Shows the fee breakdown of one order, whose ID comes from the "OderId" intent extra. initData
 * starts a cost-detail request through AccountImpl, and the activity itself is the callback. On
 * success, the returned model is stored and bound to the views; on failure, the error text is
 * shown as a toast.
 */
package com.dratetix.passenger.activity.car.intercity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.car.adapter.CostAdapter;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.CostModel;
import com.dratetix.passenger.model.KeyValueModel;
import com.dratetix.passenger.view.NoScrollListView;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 费用详情
 */
public class InterCostDetailsActivity extends TFBaseActivity implements ActionCallbackListener<CostModel> {


    @ViewInject(id = R.id.tv_serviceType_str)
    private TextView tv_serviceType_str;//服务描述
    @ViewInject(id = R.id.tv_service_time)
    private TextView tv_service_time;

    @ViewInject(id = R.id.tv_orderAmount)
    private TextView tv_orderAmount;//总金额

    @ViewInject(id = R.id.rl_coupon_money)
    private RelativeLayout rl_coupon_money;

    @ViewInject(id = R.id.tv_coupon_money)
    private TextView tv_coupon_money;//优惠券

    @ViewInject(id = R.id.tv_payAmount)
    private TextView tv_payAmount;

    @ViewInject(id = R.id.tv_papWayStr)
    private TextView tv_papWayStr;

    @ViewInject(id = R.id.lv_cost_details)
    private NoScrollListView lv_cost_details;

    @ViewInject(id = R.id.ll_recharge_type)
    private LinearLayout ll_recharge_type;

    private CostAdapter costAdapter;
    private String oderId;
    private AccountImpl accountImpl;

    @Override
    protected void initData() {

        setTitleName("费用明细");
        // The launching intent must carry extras, since getExtras() is dereferenced without a
        // check.
        oderId = getIntent().getExtras().getString("OderId");
        costAdapter = new CostAdapter(this);
        lv_cost_details.setAdapter(costAdapter);
        accountImpl = new AccountImpl(this);
        accountImpl.getOrderCostDetail(oderId, this);
    }

    @Override
    public void onSuccess(CostModel data) {
        // Keeps the last model that loaded; the views are bound from the parameter, not from this
        // field.
        costModel = data;
        bindDataToView(data);
    }

    @Override
    public void onFailure(String errorEvent) {
        showToast(errorEvent);
    }

    private CostModel costModel;

    private void bindDataToView(CostModel costModel) {
        // The second service text is added only when non-empty. For example, "X" and "Y" show as
        // "XY", and "X" with an empty second text shows as "X".
        tv_serviceType_str.setText(costModel.getServiceStr() + (TextUtils.isEmpty(costModel.getServiceStr2()) ? "" : costModel.getServiceStr2()));
        tv_service_time.setText(costModel.getDateStr());
        tv_orderAmount.setText(costModel.getOrderAmount());
        // An expFlag of 0 hides the coupon row and the payment section and leaves their text
        // unset; any other value fills the discount, paid amount and payment method.
        if (costModel.getExpFlag() == 0) {
            rl_coupon_money.setVisibility(View.GONE);
            ll_recharge_type.setVisibility(View.GONE);
        } else {
            tv_coupon_money.setText(costModel.getDiscountAmount());
            tv_payAmount.setText(costModel.getPayAmount());
            tv_papWayStr.setText(costModel.getPapWayStr());
        }
        // Each string in the cost list is its own JSON array of key-value rows, and all of them
        // are flattened into one list, so arrays of 2 and 3 entries give 5 rows. A null or empty
        // list leaves the adapter as it was.
        if (costModel.getCostListList() != null && costModel.getCostListList().size() > 0) {
            List<KeyValueModel> keyValueModels = new ArrayList<>();
            for (String json : costModel.getCostListList()) {
                List<KeyValueModel> tempModel = JSON.parseArray(json, KeyValueModel.class);
                keyValueModels.addAll(tempModel);
            }
            costAdapter.setData(keyValueModels);

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inter_fee_details;
    }
}
