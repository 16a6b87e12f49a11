package com.dratetix.passenger.activity.car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseAdapter;

/**
 * 代人叫车 history: rows are "name-phone" strings, shown as a name and a phone; a row that does
 * not split in two is shown whole.
 */
public class ContactAdapter extends TFBaseAdapter<String> {

    public ContactAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_passenger_history, parent, false);
        }
        TextView tv_name = get(convertView, R.id.tv_history_name);
        TextView tv_phone = get(convertView, R.id.tv_history_phone);
        String item = list.get(position);
        String[] parts = item == null ? new String[0] : item.split("-");
        if (parts.length == 2) {
            tv_name.setText(parts[0]);
            tv_phone.setText(parts[1]);
        } else {
            tv_name.setText(item);
            tv_phone.setText("");
        }
        return convertView;
    }
}
