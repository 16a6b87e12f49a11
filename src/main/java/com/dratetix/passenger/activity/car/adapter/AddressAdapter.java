/*
 * Shows map search results (PoiItem) as list rows, with the place title on one line and its area
 * name plus snippet, joined by two spaces, on the other. A recycled convertView is reused, and
 * item_address is inflated only when none is passed in.
 */
package com.dratetix.passenger.activity.car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseAdapter;

public class AddressAdapter extends TFBaseAdapter<PoiItem> {

    public AddressAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_address, parent, false);
        }
        TextView tv_name = (TextView) get(convertView, R.id.tv_name);
        TextView tv_address = (TextView) get(convertView, R.id.tv_address);
        PoiItem bean = list.get(position);

        tv_name.setText(bean.getTitle());
        tv_address.setText(bean.getAdName()+"  "+bean.getSnippet());

        return convertView;
    }

}
