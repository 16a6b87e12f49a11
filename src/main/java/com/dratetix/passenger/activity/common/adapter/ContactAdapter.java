/*
 * Binds each ContactModel of the list inherited from TFBaseAdapter to a row of
 * item_urgent_contact, name in one text view and phone number in the other.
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
 * 紧急联系人列表: name and phone of each urgent contact; a tap (handled by the screen) edits it.
 */
public class ContactAdapter extends TFBaseAdapter<ContactModel> {

    public ContactAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it stands; both texts are set on every bind, so no earlier
        // contact shows through.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_urgent_contact, parent, false);
        }
        TextView tv_name = get(convertView, R.id.tv_urgent_name);
        TextView tv_phone = get(convertView, R.id.tv_urgent_phone);
        ContactModel model = list.get(position);
        tv_name.setText(model.getName());
        tv_phone.setText(model.getTelNo());
        return convertView;
    }
}
