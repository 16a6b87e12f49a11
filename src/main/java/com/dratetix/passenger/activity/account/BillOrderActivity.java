/*
 * Lists the orders that belong to one invoice. initData reads the invoice id passed by
 * BillHistoryAct and requests that invoice's orders once. The result is appended to the list that
 * the adapter displays.
 */
package com.dratetix.passenger.activity.account;

import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.AccountAction;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.account.adapter.BillOrderAdapter;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.OrderListModel;
import com.dratetix.passenger.model.OrderModel;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillOrderActivity extends TFBaseActivity {
    @ViewInject(id = R.id.listview)
    private ListView listview;
    private BillOrderAdapter billOrderAdapter;
    private List<OrderModel> orderModels;
    private AccountAction accountAction;
    private String invoiceId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bill_order;
    }

    @Override
    protected void initData() {
        setTitleName("订单");
        // getStringExtra returns null when the extra is absent, which replaces the empty default
        // and is then sent as the invoiceId value.
        invoiceId = getIntent().getStringExtra("invoiceId");
        accountAction = new AccountImpl(mActivity);
        orderModels = new ArrayList<>();
        billOrderAdapter = new BillOrderAdapter(mActivity, orderModels);
        listview.setAdapter(billOrderAdapter);
        getBillOrder();
    }

    private void getBillOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("invoiceId", invoiceId);
        params.put("uid", AppCache.getUserId(mActivity));
        accountAction.passengerGetOrderByInvoice(JSON.toJSONString(params), new ActionCallbackListener<OrderListModel>() {
            @Override
            public void onSuccess(OrderListModel model) {
                // Results are appended without clearing, which works because only one request is
                // made per activity instance; a null model or list leaves the screen empty.
                if (model != null && model.getOrderList() != null) {
                    orderModels.addAll(model.getOrderList());
                    billOrderAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }
}
