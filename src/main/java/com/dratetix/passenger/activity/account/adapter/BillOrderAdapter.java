/*
 * Fills one row per OrderModel for the invoice trip list, inflating item_bill_order only when no
 * recycled view is passed. It then shows a payment-mode label, the service type name, the order
 * time and both addresses.
 */
package com.dratetix.passenger.activity.account.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseAdapter;
import com.dratetix.passenger.enums.CarType;
import com.dratetix.passenger.model.OrderModel;

import java.util.List;

/**
 * 发票行程列表适配器
 */
public class BillOrderAdapter extends TFBaseAdapter<OrderModel> {

    public BillOrderAdapter(Context context, List<OrderModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bill_order, parent, false);
        }
        TextView tv_service_type = get(convertView, R.id.tv_service_type);
        TextView tv_order_state = get(convertView, R.id.tv_order_state);
        TextView tv_start_time = get(convertView, R.id.tv_start_time);
        TextView tv_start_address = get(convertView, R.id.tv_start_address);
        TextView tv_end_address = get(convertView, R.id.tv_end_address);
        OrderModel model = list.get(position);
        // A substitution flag of 0 shows the normal label; any other value shows the
        // paid-by-someone-else label.
        tv_order_state.setText(model.getSubstitutionFlag() == 0 ? "普通" : "他人代付");
        //服务类型:快车:KC,专车:ZC,出租车:CZC,接送机:JSJ
        String serviceTypeStr;
        // Known codes map to display names. DJ takes its name from CarType.DAIJIA, and CJZX takes
        // a string resource through the row's context.
        switch (model.getServiceType()) {
            case "KC":
                serviceTypeStr = "快车";
                break;
            case "ZC":
                serviceTypeStr = "专车";
                break;
            case "CZC":
                serviceTypeStr = "出租车";
                break;
            case "DJ":
                serviceTypeStr=CarType.DAIJIA.getName();
                break;
            case "JSJ":
                serviceTypeStr = "接送机";
                break;
            case "CJZX":
                serviceTypeStr = convertView.getContext().getString(R.string.intercity);
                break;
            default:
                // Unmapped codes are shown as sent, so "XYZ" appears as "XYZ" rather than blank.
                serviceTypeStr = model.getServiceType();
                break;
        }
        tv_service_type.setText(serviceTypeStr);
        tv_start_time.setText(model.getOrderTimeStr());
        tv_start_address.setText(model.getStartAddress());
        tv_end_address.setText(model.getEndAddress());
        return convertView;
    }
}
