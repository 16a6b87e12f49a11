/*
 * Fills one order-history row per OrderModel: time, addresses, a badge for orders with a
 * substitution flag, a status label, and a service-type icon with a matching text colour. CJZX
 * orders take the status colour from their pooling status, and others take it from the order
 * status. The label text itself is then set from getOrderStatusStr. The car-type icon and colour
 * depend on the service code, and for ZC and JSJ also on words in the service project string,
 * which is also what the car-type label shows.
 */
package com.dratetix.passenger.activity.account.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseAdapter;
import com.dratetix.passenger.enums.CarType;
import com.dratetix.passenger.model.OrderModel;

public class OrderListAdapter extends TFBaseAdapter<OrderModel> {

    public OrderListAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order, parent, false);
        }
        TextView tv_start_time = get(convertView, R.id.tv_start_time);
        TextView tv_order_state = get(convertView, R.id.tv_order_state);
        TextView tv_start_address = get(convertView, R.id.tv_start_address);
        TextView tv_end_address = get(convertView, R.id.tv_end_address);
        TextView tv_daijiao_flag = get(convertView, R.id.tv_daijiao_flag);
        TextView tv_car_type = get(convertView, R.id.tv_car_type);
        ImageView im_car_type_img = get(convertView, R.id.im_car_type_img);
        OrderModel model = list.get(position);
        tv_start_time.setText(model.getOrderTimeStr());
        tv_start_address.setText(model.getStartAddress());
        tv_end_address.setText(model.getEndAddress());
        // Visibility is set in both branches because rows are recycled and would otherwise keep
        // the previous order's badge state.
        if (model.getSubstitutionFlag() == 0) {
            tv_daijiao_flag.setVisibility(View.GONE);
        }else {
            tv_daijiao_flag.setVisibility(View.VISIBLE);
        }
        // CJZX orders use getPoolingOrderStatus with its own code set (1, 5, 10, 14, 15, 30); all
        // other orders use getOrderStatus.
        if(model.getServiceType().equals("CJZX")){
            switch (model.getPoolingOrderStatus()) {
                // Orange marks the awaiting-payment code 1, teal the active codes, and gray the
                // finished, cancelled and unknown codes.
                case 1:
                    tv_order_state.setText("待付款 >");
                    tv_order_state.setTextColor(Color.parseColor("#F08300"));
                    break;
                case 5:
                    tv_order_state.setText("待出发 >");
                    tv_order_state.setTextColor(Color.parseColor("#01C0A6"));
                    break;
                case 10:
                    tv_order_state.setText("行程中 >");
                    tv_order_state.setTextColor(Color.parseColor("#01C0A6"));
                    break;
                case 14:
                    tv_order_state.setText("待评价 >");
                    tv_order_state.setTextColor(Color.parseColor("#01C0A6"));
                    break;
                case 15:
                    tv_order_state.setText("已完成");
                    tv_order_state.setTextColor(Color.parseColor("#999999"));
                    break;
                case 30:
                    tv_order_state.setText("已取消");
                    tv_order_state.setTextColor(Color.parseColor("#999999"));
                    break;
                default:
                    tv_order_state.setTextColor(Color.parseColor("#999999"));
                    break;
            }
        }else{
            // Codes 5 and 10 get the same label and colour, and code 25 sets only an orange colour
            // with no text of its own.
            switch (model.getOrderStatus()) {
                case 5:
                    tv_order_state.setText("待出发 >");
                    tv_order_state.setTextColor(Color.parseColor("#01C0A6"));
                    break;
                case 10:
                    tv_order_state.setText("待出发 >");
                    tv_order_state.setTextColor(Color.parseColor("#01C0A6"));
                    break;
                case 15:
                    tv_order_state.setText("行程中 >");
                    tv_order_state.setTextColor(Color.parseColor("#01C0A6"));
                    break;
                case 20:
                    tv_order_state.setText("行程结束 >");
                    tv_order_state.setTextColor(Color.parseColor("#01C0A6"));
                    break;
                case 25:
                    tv_order_state.setTextColor(Color.parseColor("#F08300"));
                    break;
                case 30:
                    tv_order_state.setText("已取消");
                    tv_order_state.setTextColor(Color.parseColor("#999999"));
                    break;
                case 34:
                    tv_order_state.setText("待评价 >");
                    tv_order_state.setTextColor(Color.parseColor("#01C0A6"));
                    break;
                case 35:
                    tv_order_state.setText("已完成");
                    tv_order_state.setTextColor(Color.parseColor("#999999"));
                    break;
                default:
                    tv_order_state.setTextColor(Color.parseColor("#999999"));
                    break;
            }
        }
        // Runs after both switches and replaces any text they set, so the label always reads
        // getOrderStatusStr plus " >" while the colour picked above stays.
        tv_order_state.setText(model.getOrderStatusStr() + " >");
        // Icon and text colour depend on the service type. Types not matched below get no icon
        // and the text colour of a new row.
        if (model.getServiceType().equals("KC")) {
            tv_car_type.setTextColor(Color.parseColor("#0B78F1"));
            im_car_type_img.setImageResource(R.mipmap.ic_kc);
        } else if (model.getServiceType().equals("ZC")) {
            // 舒适 is tested before 豪华, so a project string containing both gets the first look; a
            // string with neither gets the third icon and near-black text.
            if(model.getOrderServiceProjectStr().contains("舒适")){
                tv_car_type.setTextColor(Color.parseColor("#EF8300"));
                im_car_type_img.setImageResource(R.mipmap.ic_zc_sh);
            }else if(model.getOrderServiceProjectStr().contains("豪华")){
                tv_car_type.setTextColor(Color.parseColor("#FF1DB9"));
                im_car_type_img.setImageResource(R.mipmap.ic_zc_hh);
            }else{
                tv_car_type.setTextColor(Color.parseColor("#0F0F0F"));
                im_car_type_img.setImageResource(R.mipmap.ic_zx_sw);
            }
        } else if (model.getServiceType().equals("CZC")) {
            tv_car_type.setTextColor(Color.parseColor("#FFD100"));
            im_car_type_img.setImageResource(R.mipmap.ic_czc);
        } else if (model.getServiceType().equals("JSJ")) {
            // Only 舒适 is tested here; any other JSJ project string gets the second icon and green
            // text.
            if(model.getOrderServiceProjectStr().contains("舒适")){
                tv_car_type.setTextColor(Color.parseColor("#00DEFF"));
                im_car_type_img.setImageResource(R.mipmap.ic_js_ss);
            }else{
                tv_car_type.setTextColor(Color.parseColor("#27DF13"));
                im_car_type_img.setImageResource(R.mipmap.ic_js_hh);
            }
        } else if (model.getServiceType().equals("CJZX")) {
            im_car_type_img.setImageResource(R.mipmap.ic_cjzx);
            tv_car_type.setTextColor(Color.parseColor("#F1180E"));
        } else if (model.getServiceType().equals(CarType.DAIJIA.getNameEn())) {
            im_car_type_img.setImageResource(R.mipmap.ic_dj);
            tv_car_type.setTextColor(Color.parseColor("#f29c9f"));
        } else {
            // Clearing the drawable keeps a recycled row from showing the icon of the order it
            // last displayed.
            im_car_type_img.setImageDrawable(null);
            tv_car_type.setTextColor(Color.parseColor("#333333"));
        }
        // The car-type label shows the project string for every service type, not the service
        // code.
        tv_car_type.setText(model.getOrderServiceProjectStr());
        return convertView;
    }

}
