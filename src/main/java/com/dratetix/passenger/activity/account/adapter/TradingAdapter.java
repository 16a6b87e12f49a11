/*
 * Binds TradeingModel rows into item_trading list items, filling its four text views by the flag
 * given at construction. Flag 0 shows time, payment way and amount and hides the fourth view; any
 * other value shows cash-out time, amount, status and time.
 */
package com.dratetix.passenger.activity.account.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseAdapter;
import com.dratetix.passenger.model.TradeingModel;

/**
 * 我的余额-交易记录-交易记录
 * 1:提现记录，0:交易记录
 *
 */
public class TradingAdapter extends TFBaseAdapter<TradeingModel> {
    /**
     * Set once in the constructor, so every row of one adapter takes the same branch in getView.
     */
    private int flag;

    public TradingAdapter(Context context, int flag) {
        super(context);
        this.flag = flag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused, so each branch must set every view it shows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_trading, parent, false);
        }
        TextView tv_title1 = get(convertView, R.id.tv_title1);
        TextView tv_title2 = get(convertView, R.id.tv_title2);
        TextView tv_title3 = get(convertView, R.id.tv_title3);
        TextView tv_title4 = get(convertView, R.id.tv_title4);
        TradeingModel model = list.get(position);

        // A recycled view keeps the GONE state set here, which is consistent because the flag
        // never changes for this adapter.
        if(flag==0){
            //交易记录
            tv_title4.setVisibility(View.GONE);
            tv_title1.setText(model.getTimeStr());
            tv_title2.setText(model.getPayWayStr());
            // The amount is shown by string concatenation with "元" appended.
            tv_title3.setText(model.getMoney()+"元");
        }else{
            //提现记录
            tv_title1.setText(model.getCashOutTimeStr());
            tv_title2.setText(model.getMoney()+"元");
            tv_title3.setText(model.getStatusStr());
            tv_title4.setText(model.getTimeStr());
        }


        return convertView;
    }
}
