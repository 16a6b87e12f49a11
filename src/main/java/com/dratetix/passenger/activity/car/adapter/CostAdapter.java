/*
 * Lists cost items, one row per KeyValueModel, showing the cost note and its ready-formatted money
 * string. A recycled convertView is reused, and item_cost is inflated only when none is passed in,
 * so each bind just looks up the two labels and sets their text.
 */
package com.dratetix.passenger.activity.car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseAdapter;
import com.dratetix.passenger.model.KeyValueModel;

public class CostAdapter extends TFBaseAdapter<KeyValueModel> {



    public CostAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cost, parent, false);
        }
        TextView tv_pay_name = (TextView) get(convertView, R.id.tv_pay_name);
        TextView tv_pay_money = (TextView) get(convertView, R.id.tv_pay_money);

        KeyValueModel bean = list.get(position);
        tv_pay_name.setText(bean.getCostNote());
        tv_pay_money.setText(bean.getCostMoneyStr());
        return convertView;
    }


}
