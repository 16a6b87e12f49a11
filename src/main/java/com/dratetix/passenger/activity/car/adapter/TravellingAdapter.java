/*
 * Binds each DriverClassModel in the base adapter's list into an item_travelling row showing order
 * time, status, start address and end address. The list, inflater and get helper come from
 * TFBaseAdapter.
 */
package com.dratetix.passenger.activity.car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseAdapter;
import com.dratetix.passenger.model.DriverClassModel;

public class TravellingAdapter extends TFBaseAdapter<DriverClassModel> {

    public TravellingAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Inflates only when no recycled view is given, taking layout params from viewGroup
        // without adding the view to it.
        if (view == null) view = inflater.inflate(R.layout.item_travelling, viewGroup, false);
        TextView tv_start_time = (TextView) get(view, R.id.tv_start_time);
        TextView tv_order_state = (TextView) get(view, R.id.tv_order_state);
        TextView tv_start_address = (TextView) get(view, R.id.tv_start_address);
        TextView tv_end_address = (TextView) get(view, R.id.tv_end_address);
        DriverClassModel driverClassModel = list.get(position);
        // A ">" is appended to the status, so a status text S shows as S>.
        tv_order_state.setText(driverClassModel.getOrderStatusStr() + ">");
        tv_start_time.setText(driverClassModel.getOrderTimeStr());
        tv_start_address.setText(driverClassModel.getStartAddress());
        tv_end_address.setText(driverClassModel.getEndAddress());
        return view;
    }
}
