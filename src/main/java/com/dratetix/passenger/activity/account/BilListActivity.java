/*
 * Lets the user pick trips that have no invoice yet and move on to an invoice request. initData
 * wires the adapter and the select-all checkbox, then loads the first page (offset 0) of such
 * orders into BillAdapter. Every selection change, whether from the checkbox or from an item,
 * reruns getSelectMap, which rebuilds the selected total, the list of orderId maps and the summary
 * text from the adapter's selection map. onNext passes the amount and the JSON id list to
 * InvoiceApplyAct under request code 1001, and this screen closes once that screen returns
 * RESULT_OK.
 */
package com.dratetix.passenger.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.account.adapter.BillAdapter;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.BillListModel;
import com.dratetix.passenger.viewinject.ViewInject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BilListActivity extends TFBaseActivity implements CompoundButton.OnCheckedChangeListener, BillAdapter.onSelectItemClickListener {

    @ViewInject(id = R.id.lv_bill)
    private ListView lv_bill;
    @ViewInject(id = R.id.checkbox)
    private CheckBox checkbox;
    @ViewInject(id = R.id.tv_tip)
    private TextView tv_tip;
    @ViewInject(id = R.id.tv_next, click = "onNext")
    private TextView tv_next;

    private BillAdapter billAdapter;
    /**
     * Running total of the selected orders, summed in BigDecimal from each amount's decimal
     * string, so 0.1 plus 0.2 gives 0.3 instead of the double result 0.30000000000000004.
     */
    private BigDecimal amount;
    /**
     * Handed to the adapter only once; later rows arrive through billAdapter.setData.
     */
    private List<BillListModel> modelList = new ArrayList<>();
    /**
     * Selected rows, rebuilt on each selection change; only its size is read, for the summary
     * text.
     */
    private List<BillListModel> billListModels = new ArrayList<>();
    /**
     * One map holding a single orderId entry per selected order, serialised as invoiceIds for the
     * next screen; while it is empty, onNext refuses to continue.
     */
    private List<Map<String,String>> modelIds = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bill_list;
    }

    @Override
    protected void initData() {
        setTitleName("按行程开票");
        amount = new BigDecimal(0);
        checkbox.setOnCheckedChangeListener(this);
        billAdapter = new BillAdapter(this, modelList);
        lv_bill.setAdapter(billAdapter);
        billAdapter.setOnSelectItemClickListener(this);

        getUnInvoiceOrderList();

    }

    private void getUnInvoiceOrderList() {
        Map<String, Object> extra = new HashMap<>();
        extra.put("offset", 0);
        AccountImpl impl = new AccountImpl(this);
        impl.getUnInvoiceOrderList(JSON.toJSONString(extra), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity response) {
                if (response != null) {
                    // getTabOrders holds a JSON array that is parsed into BillListModel rows for
                    // the adapter.
                    List<BillListModel> lists = JSON.parseArray(response.getTabOrders(), BillListModel.class);
                    billAdapter.setData(lists);
                }
            }

            @Override
            public void onFailure(String errorEvent) {
                showToast(errorEvent);
            }

        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkbox.setText(isChecked?"全不选":"全选");
        if (isChecked) {
            billAdapter.selectAllData();
        } else {
            billAdapter.reSetData();
        }
        getSelectMap();
    }

    @Override
    public void onSelectClick() {
        getSelectMap();
    }

    private void getSelectMap() {
        // Both lists and the total are reset first, so repeated calls never count an order twice.
        billListModels.clear();
        modelIds.clear();
        Map<Integer, Boolean> map = billAdapter.getIsSelected();
        amount = new BigDecimal(0);
        // Keys index into billAdapter.getData(), and only keys mapped to true count; for example,
        // two selected orders of 12.5 and 7.3 give an amount of 19.8 and the tip 共2个行程,19.8元.
        for (Integer key : map.keySet()) {
            if (map.get(key)) {
                double orderAmount = billAdapter.getData().get(key).getOrderAmount();
                amount = amount.add(new BigDecimal(String.valueOf(orderAmount)));
                Map<String,String> extra = new HashMap<>();
                extra.put("orderId",billAdapter.getData().get(key).getId());
                modelIds.add(extra);

                billListModels.add(billAdapter.getData().get(key));
            }
        }
        tv_tip.setText("共" + billListModels.size() + "个行程," + amount.doubleValue() + "元");
    }

    public void onNext(View view){
        if (!modelIds.isEmpty()) {
            // The amount is passed as the string form of doubleValue, so 19.8 becomes "19.8".
            getExtras().putString("amount", ""+amount.doubleValue());
            getExtras().putString("invoiceIds", JSON.toJSONString(modelIds));
            startActivityForResult(InvoiceApplyAct.class, 1001);
        } else {
            showToast("请选择开票行程");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes only when the invoice request screen reports success; any other result leaves
        // this screen and its selection in place.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
