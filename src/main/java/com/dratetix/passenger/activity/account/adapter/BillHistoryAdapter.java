/*
 * Fills one invoice-history row per InvoiceModel, inflating item_bill_history only when no
 * recycled view is passed, then setting the date, status, title, trip count and invoice kind.
 */
package com.dratetix.passenger.activity.account.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseAdapter;
import com.dratetix.passenger.model.InvoiceModel;

import java.util.List;

/**
* 发票历史记录适配器
*/
public class BillHistoryAdapter extends TFBaseAdapter<InvoiceModel> {

    public BillHistoryAdapter(Context context, List<InvoiceModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bill_history, parent, false);
        }
        TextView tv_date = get(convertView, R.id.tv_date);//日期
        TextView tv_status = get(convertView, R.id.tv_status);//开票状态
        TextView tv_bill_header = get(convertView, R.id.tv_bill_header);//发票抬头
        TextView tv_order_num = get(convertView, R.id.tv_order_num);//开票行程数量
        TextView tv_bill_type = get(convertView, R.id.tv_bill_type);//发票类型
        InvoiceModel model = list.get(position);
        tv_date.setText(model.getTimeSet());
        //开票状态(0:未申请,1:已申请,2:已开票，3：拒绝开票)
        String status="";
        // Unknown codes leave status empty, so a recycled row never keeps the previous record's
        // status text.
        switch (model.getInvoice_flg()) {
            case "0":
                status="未申请";
                break;
            case "1":
                status="已申请";
                break;
            case "2":
                status="已开票";
                break;
            case "3":
                status="拒绝开票";
                break;
            
        }
        tv_status.setText(status);
        tv_bill_header.setText(model.getCompany_title());//发票抬头
        // With an order count of 3 this reads "[3]个行程".
        tv_order_num.setText("[" + model.getOrderNum() + "]个行程");
        // Only "0" is shown as electronic; every other value is shown as paper.
        tv_bill_type.setText(model.getInvoice_type_flg().equals("0") ? "电子发票" : "纸质发票");
        return convertView;
    }
}
