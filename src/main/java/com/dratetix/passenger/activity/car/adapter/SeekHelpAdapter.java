/*
 * Shows a list of help options whose icon and label come from each map's "image" and "text"
 * entries, with at most one row selected at a time. The selection lives in isSelected, keyed by
 * list position. reSetData clears it. A row click toggles its own entry, clears every other entry,
 * redraws, and reports the position to the registered onItemClick. Rows 0 to 2 swap their icon for
 * a fixed mipmap that depends on their selection, so those three positions depend on a known order
 * of the data list.
 */
package com.dratetix.passenger.activity.car.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetix.passenger.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeekHelpAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> data;
    /**
     * Holds a selection flag for each position, filled with false for 0 to data.size()-1. getView
     * unboxes the entry for its position, so every shown position must have an entry.
     */
    private Map<Integer, Boolean> isSelected;
    private onItemClick onItemClick;

    public SeekHelpAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
        // Builds the selection map before the adapter is used, so the first getView finds an entry
        // for each position.
        reSetData();
    }

    /**
     * Call this after the data list changes size, because the map covers only the positions that
     * existed when it was built. It also drops any current selection and redraws.
     */
    public void reSetData() {
        if (isSelected != null) {
            isSelected = null;
        }
        isSelected = new HashMap<>();
        for (int i = 0; i < data.size(); i++) {
            isSelected.put(i, false);
        }
        this.notifyDataSetChanged();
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
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates without a parent, so layout params on the row's root in the XML are not
            // resolved against the list.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_seek_help, null);
            holder.ll_bg = convertView.findViewById(R.id.ll_bg);
            holder.im_icon = convertView.findViewById(R.id.im_icon);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Map<String, Object> map = data.get(pos);
        // The "image" value must be the text form of a resource id, such as an Integer R.mipmap
        // value. Positions 0 to 2 overwrite this icon further down.
        holder.im_icon.setImageResource(Integer.parseInt(map.get("image").toString()));
        holder.tv_name.setText(map.get("text").toString());
        // A new listener is set on every bind because a recycled row may now show another
        // position, and pos is the position captured for this bind.
        holder.ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单选：切换当前项，其余项取消选中
                for (int index : isSelected.keySet()) {
                    if (index == pos) {
                        // Toggling lets a second click on the selected row clear it, which leaves
                        // no row selected.
                        isSelected.put(index, !isSelected.get(pos));
                    } else {
                        isSelected.put(index, false);
                    }
                }
                notifyDataSetChanged();
                if (onItemClick != null) {
                    // The callback runs after the redraw is requested and gets the position
                    // whether the click selected or deselected the row.
                    onItemClick.OnItemClickListener(pos);
                }
            }
        });
        if (isSelected.get(pos)) {
            holder.ll_bg.setBackgroundResource(R.drawable.shape_dot_red);
            holder.tv_name.setTextColor(Color.parseColor("#d81e06"));
            // Selected rows get the alternate mipmap at the first three positions. From position 3
            // on, the icon set from the map is kept.
            switch (pos) {
                case 0:
                    holder.im_icon.setImageResource(R.mipmap.baojing_red);
                    break;
                case 1:
                    holder.im_icon.setImageResource(R.mipmap.jijiu_red);
                    break;
                case 2:
                    holder.im_icon.setImageResource(R.mipmap.jinjilianxiren_red);
                    break;
                default:
                    break;
            }
        } else {
            // Unselected rows reset background, text colour and icon too, because a recycled view
            // may still carry a selected row's look.
            holder.ll_bg.setBackgroundResource(R.drawable.shape_dot_black);
            holder.tv_name.setTextColor(Color.parseColor("#333333"));
            switch (pos) {
                case 0:
                    holder.im_icon.setImageResource(R.mipmap.baojing);
                    break;
                case 1:
                    holder.im_icon.setImageResource(R.mipmap.jijiu);
                    break;
                case 2:
                    holder.im_icon.setImageResource(R.mipmap.jinjilianxiren);
                    break;
                default:
                    break;
            }
        }
        return convertView;
    }

    public interface onItemClick {
        void OnItemClickListener(int position);
    }

    /**
     * 自定义item点击事件
     */
    public void setOnItemClick(onItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    class ViewHolder {
        private ImageView im_icon;
        private LinearLayout ll_bg;
        private TextView tv_name;
    }
}
