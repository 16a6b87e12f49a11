/*
 * Shows the fare breakdown for an intercity trip from a CostModel passed in the launching intent's
 * extras under the key "CostModel". initData first attaches an empty CostAdapter to the list. It
 * then reads the model and, if one is present, bindDataToView fills the header texts, the coupon
 * row and the adapter rows.
 */
package com.dratetix.passenger.activity.car.intercity.confirminfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.car.adapter.CostAdapter;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.model.CostModel;
import com.dratetix.passenger.model.KeyValueModel;
import com.dratetix.passenger.view.NoScrollListView;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class InterCostDetailsActivity extends TFBaseActivity {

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

    private CostAdapter costAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inter_fee_details;
    }

    @Override
    protected void initData() {
        setTitleName("费用明细");
        // The adapter is attached before any data arrives, so the list stays empty when the extra
        // is missing or has no cost entries.
        costAdapter = new CostAdapter(this);
        lv_cost_details.setAdapter(costAdapter);
        Bundle bundle = this.getIntent().getExtras();
        CostModel costModel = (CostModel) bundle.getSerializable("CostModel");
        if (costModel != null) {
            bindDataToView(costModel);
        }
    }

    private void bindDataToView(CostModel costModel) {
        // The second service string is appended only when it is non-empty, so a null value never
        // shows up as the text "null".
        tv_serviceType_str.setText(costModel.getServiceStr() + (TextUtils.isEmpty(costModel.getServiceStr2()) ? "" : costModel.getServiceStr2()));
        tv_service_time.setText(costModel.getDateStr());
        tv_orderAmount.setText(costModel.getOrderAmount());
        // An expFlag of 0 hides the whole coupon row. Any other value keeps the row and shows the
        // discount amount.
        if (costModel.getExpFlag() == 0)
            rl_coupon_money.setVisibility(View.GONE);
        else
            tv_coupon_money.setText(costModel.getDiscountAmount());

        // Each cost entry is a JSON string that is parsed into a KeyValueModel. A null or empty
        // list leaves the adapter untouched.
        if (costModel.getCostListList() != null && costModel.getCostListList().size() > 0) {
            List<KeyValueModel> costList = new ArrayList<KeyValueModel>();
            for (String cost : costModel.getCostListList()) {
                costList.add(JSON.parseObject(cost, KeyValueModel.class));
            }
            costAdapter.setData(costList);
        }
    }


}
