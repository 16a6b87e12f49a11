/*
 * Shows the trips that can be invoiced in a ListView, each with a check box, and keeps the ticks
 * in a map from row position to Boolean beside the row list. setData and reSetData rebuild that
 * map with every position false and selectAllData with every position true; a tap on a row flips
 * only its entry, redraws the list and then calls the listener. Because keys are positions,
 * setData always rebuilds the map when the rows change.
 */
package com.dratetix.passenger.activity.account.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.model.BillListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按行程开票: trips not yet invoiced, each with a tick. Tapping a row toggles its tick and tells
 * the listener, which reads the ticks through getIsSelected (key = position).
 */
public class BillAdapter extends BaseAdapter {

    public interface onSelectItemClickListener {
        void onSelectClick();
    }

    private final LayoutInflater inflater;
    private final List<BillListModel> data;
    /**
     * Replaced by a new map on every fill, so a map taken earlier from getIsSelected no longer
     * follows later ticks.
     */
    private Map<Integer, Boolean> isSelected = new HashMap<>();
    private onSelectItemClickListener onSelectItemClickListener;

    /**
     * The given list is kept and refilled by setData.
     */
    public BillAdapter(Context context, List<BillListModel> data) {
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty list owned by the adapter; a given list is kept, so setData
        // clearing and refilling it changes the caller's list too.
        this.data = data == null ? new ArrayList<BillListModel>() : data;
        // Gives every position a false entry, so the map has one key per row from the start.
        reSetData();
    }

    public void setOnSelectItemClickListener(onSelectItemClickListener listener) {
        this.onSelectItemClickListener = listener;
    }

    /**
     * Replaces the rows (null means none) and clears every tick.
     */
    public void setData(List<BillListModel> list) {
        // Passing the adapter's own list, for example one from getData, skips the clear, which
        // would empty it before addAll could copy it back.
        if (list != data) {
            data.clear();
            if (list != null) {
                data.addAll(list);
            }
        }
        reSetData();
    }

    public List<BillListModel> getData() {
        return data;
    }

    /**
     * Ticks every row.
     */
    public void selectAllData() {
        fillSelection(true);
    }

    /**
     * Clears every tick.
     */
    public void reSetData() {
        fillSelection(false);
    }

    private void fillSelection(boolean value) {
        isSelected = new HashMap<>();
        for (int i = 0; i < data.size(); i++) {
            // For three rows this yields {0=false, 1=false, 2=false}.
            isSelected.put(i, value);
        }
        notifyDataSetChanged();
    }

    public Map<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bill_select, parent, false);
            holder = new ViewHolder();
            holder.cb_select = convertView.findViewById(R.id.cb_billsel_select);
            holder.tv_service_type = convertView.findViewById(R.id.tv_billsel_service_type);
            holder.tv_time = convertView.findViewById(R.id.tv_billsel_time);
            holder.tv_amount = convertView.findViewById(R.id.tv_billsel_amount);
            holder.tv_start_address = convertView.findViewById(R.id.tv_billsel_start_address);
            holder.tv_end_address = convertView.findViewById(R.id.tv_billsel_end_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BillListModel model = data.get(position);
        holder.tv_service_type.setText(serviceName(model));
        holder.tv_time.setText(model.getOrderTimeStr());
        holder.tv_amount.setText(model.getOrderAmount() + "元");
        holder.tv_start_address.setText(model.getStartAddress());
        holder.tv_end_address.setText(model.getEndAddress());
        // A missing key is shown as unticked.
        Boolean checked = isSelected.get(position);
        holder.cb_select.setChecked(checked != null && checked);
        // The listener is set on every bind and captures this position, so a recycled row toggles
        // the row it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean current = isSelected.get(position);
                // A missing entry becomes true; otherwise the tick is inverted.
                isSelected.put(position, current == null || !current);
                notifyDataSetChanged();
                if (onSelectItemClickListener != null) {
                    onSelectItemClickListener.onSelectClick();
                }
            }
        });
        return convertView;
    }

    /**
     * The server's label, else a name for the service code (KC, ZC, ...), else the code itself.
     */
    private static String serviceName(BillListModel model) {
        // With an empty server label the code decides: "ZC" gives 专车, an unknown code such as "XY"
        // is shown as it is, and a null code gives an empty text.
        if (!TextUtils.isEmpty(model.getServiceTypeStr())) {
            return model.getServiceTypeStr();
        }
        String code = model.getServiceType();
        if (code == null) return "";
        switch (code) {
            case "KC":
                return "快车";
            case "ZC":
                return "专车";
            case "CZC":
                return "出租车";
            case "JSJ":
                return "接送机";
            case "CJZX":
                return "城际专线";
            case "DJ":
                return "代驾";
            default:
                return code;
        }
    }

    private static class ViewHolder {
        CheckBox cb_select;
        TextView tv_service_type;
        TextView tv_time;
        TextView tv_amount;
        TextView tv_start_address;
        TextView tv_end_address;
    }
}
