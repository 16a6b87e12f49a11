/*
 * Lists the car types with their prices for a multiple choice and keeps the ticks in a map keyed
 * by position. The constructor seeds one entry per row by looking the row up in selectList;
 * afterwards a tap flips that row's entry and redraws. The caller reads the map through
 * getIsSelected and maps positions back to the list.
 */
package com.dratetix.passenger.activity.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.model.ServicePriceModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Multi-select list of car types for SelectCarPopup. A row starts ticked when the selected list
 * holds the same service project; tapping a row toggles it. The ticks are read through
 * getIsSelected (key = position in the full list).
 */
public class SelectCarAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<ServicePriceModel> list;
    private final Map<Integer, Boolean> isSelected = new HashMap<>();

    public SelectCarAdapter(Context context, List<ServicePriceModel> list, List<ServicePriceModel> selectList) {
        this.inflater = LayoutInflater.from(context);
        // The map is filled once from the list's size here, so a row added to this list later has
        // no key and shows unticked until tapped.
        this.list = list;
        for (int i = 0; i < list.size(); i++) {
            isSelected.put(i, contains(selectList, list.get(i)));
        }
    }

    private static boolean contains(List<ServicePriceModel> selectList, ServicePriceModel model) {
        if (selectList == null) return false;
        for (ServicePriceModel selected : selectList) {
            // A row counts as chosen when it is the same object or has the same getServiceProject
            // value compared with ==, so an equal model from an earlier choice still ticks it.
            if (selected == model || selected.getServiceProject() == model.getServiceProject()) {
                return true;
            }
        }
        return false;
    }

    public Map<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_car_type, parent, false);
        }
        TextView tv_name = convertView.findViewById(R.id.tv_selcar_name);
        TextView tv_price = convertView.findViewById(R.id.tv_selcar_price);
        CheckBox cb_select = convertView.findViewById(R.id.cb_selcar_select);
        ServicePriceModel model = list.get(position);
        tv_name.setText(model.getServiceProjectName());
        tv_price.setText(model.getPriceStr());
        // A missing key reads as unticked.
        cb_select.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing key becomes true, otherwise the tick is inverted.
                isSelected.put(position, !Boolean.TRUE.equals(isSelected.get(position)));
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
