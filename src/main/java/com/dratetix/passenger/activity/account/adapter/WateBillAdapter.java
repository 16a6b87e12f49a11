/*
 * Binds BillModel rows into item_bill list items showing the bill type, its time and a signed,
 * colored amount.
 */
package com.dratetix.passenger.activity.account.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseAdapter;
import com.dratetix.passenger.model.BillModel;

/**
 * 我的余额-交易记录-消费记录
 *
 */
public class WateBillAdapter extends TFBaseAdapter<BillModel> {
    public WateBillAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled view is given; otherwise the old row's views are
            // overwritten below.
            convertView = inflater.inflate(R.layout.item_bill, parent, false);
        }
        TextView tv_bill_title = get(convertView, R.id.tv_bill_title);
        TextView tv_bill_time = get(convertView, R.id.tv_bill_time);
        TextView tv_bill_moeny = get(convertView, R.id.tv_bill_moeny);
        BillModel billModel = list.get(position);
        tv_bill_title.setText(billModel.getTypeStr());
        tv_bill_time.setText(billModel.getTimeStr());

        // Only a strictly positive amount gets an explicit "+" and green; zero and negative
        // amounts take the red branch, and a negative value already brings its own minus sign from
        // string conversion.
        if(billModel.getMoney()>0){
            tv_bill_moeny.setText("+"+billModel.getMoney()+"元");
            tv_bill_moeny.setTextColor(Color.parseColor("#12B501"));
        }else{
            tv_bill_moeny.setText(billModel.getMoney()+"元");
            tv_bill_moeny.setTextColor(Color.parseColor("#F53232"));
        }

        return convertView;
    }
}
