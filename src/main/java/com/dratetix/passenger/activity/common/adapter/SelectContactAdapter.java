/*
 * Shows selectable contacts in item_select_contact rows. Name and phone go into two text views,
 * and a check image reflects the contact's isAutoSwitch flag. Like the help-contact adapter, it
 * takes only a context and reads the base class's list.
 */
package com.dratetix.passenger.activity.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseAdapter;
import com.dratetix.passenger.model.ContactModel;

/**
 * @Description: 选择联系人
 */

public class SelectContactAdapter extends TFBaseAdapter<ContactModel> {
    public SelectContactAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.item_select_contact,
                            parent, false);
        }
        // Whatever their ids say, these two views hold the contact's name and phone number.
        TextView mContactName = get(convertView, R.id.tv_car_type_name);
        TextView mContactTel = get(convertView, R.id.tv_prise_name);
        ImageView mContactCheck = get(convertView, R.id.im_select);

        ContactModel model = list.get(position);

        mContactName.setText(model.getName());
        mContactTel.setText(model.getTelNo());

        // Both branches set an image, so a recycled row never keeps the previous contact's check
        // state.
        if (model.isAutoSwitch()) {
            mContactCheck.setImageResource(R.mipmap.icon_check);
        } else {
            mContactCheck.setImageResource(R.mipmap.icon_uncheck);
        }

        return convertView;
    }
}
