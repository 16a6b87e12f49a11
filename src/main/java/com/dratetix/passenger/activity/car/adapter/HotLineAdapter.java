/*
 * Binds hot intercity lines to list rows showing the line name and the start and end station
 * addresses. Taps on a row's line area are reported through the onSelectLineClick callback. Until
 * a callback is registered with setOnSelectLineClick, taps do nothing. The divider under each row
 * is hidden on the last row only.
 */
package com.dratetix.passenger.activity.car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseAdapter;
import com.dratetix.passenger.model.LineModel;
import com.dratetix.passenger.util.Pub;

/**
 * 描述： 城际 热门线路 适配器
 */
public class HotLineAdapter extends TFBaseAdapter<LineModel>  {

    private onSelectLineClick onSelectLineClick;

    public HotLineAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hot_line, parent, false);
        }
        TextView tv_line_name = (TextView) get(convertView, R.id.tv_line_name);
        TextView tv_start_address = (TextView) get(convertView, R.id.tv_start_address);
        TextView tv_end_address = (TextView) get(convertView, R.id.tv_end_address);
        TextView tv_select_line = (TextView) get(convertView, R.id.tv_select_line);
        View line = get(convertView, R.id.view);

        ImageView iv_arrow = (ImageView) get(convertView, R.id.iv_arrow);
        LinearLayout ll_line = (LinearLayout) get(convertView, R.id.ll_line);
        Pub.setIconColor(iv_arrow,255,102,0,255);
        LineModel bean = list.get(position);
        tv_line_name.setText(bean.getLineName());
        tv_start_address.setText(bean.getStartStationAddress());
        tv_end_address.setText(bean.getEndStationAddress());

        // INVISIBLE rather than GONE hides the last divider while keeping its space in the layout.
        if (position == list.size()-1){
            line.setVisibility(View.INVISIBLE);
        }else {
            line.setVisibility(View.VISIBLE);
        }

        // The listener is set again on every bind, so a recycled view always reports the bean of
        // the row it now shows.
        ll_line.setOnClickListener(v -> {
            if (onSelectLineClick != null){
                onSelectLineClick.onSelectLineCallBack(bean);
            }
        });

        return convertView;
    }

    public void setOnSelectLineClick(onSelectLineClick onSelectLineClick){
        this.onSelectLineClick = onSelectLineClick;
    }

    public interface  onSelectLineClick{
        void onSelectLineCallBack(LineModel line);
    }


}
