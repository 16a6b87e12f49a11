/*
 * Renders contacts as item_help_contact rows with name and phone number. Unlike the activity
 * adapters it is built with only a context, so the list it reads belongs to TFBaseAdapter and is
 * not passed in here.
 */
package com.dratetix.passenger.activity.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseAdapter;
import com.dratetix.passenger.model.ContactModel;

/**
 * @Description 联系人列表适配器
 */

public class HelpContactAdapter extends TFBaseAdapter<ContactModel> {
    public HelpContactAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.item_help_contact,
                            parent, false);
        }
        TextView mContactName = get(convertView, R.id.tv_name);
        TextView mContactTel = get(convertView, R.id.tv_phone);

        // position must be a valid index into that list, and a recycled convertView gets both
        // fields rewritten each time.
        ContactModel model = list.get(position);
        mContactName.setText(model.getName());
        mContactTel.setText(model.getTelNo());

        return convertView;
    }
}
