/*
 * Turns each activity-list entry into a row. getView reuses a recycled row or inflates item_act,
 * then writes the entry's name, date string and note into three text views. The list and inflater
 * it reads come through the TFBaseAdapter constructor.
 */
package com.dratetix.passenger.activity.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseAdapter;
import com.dratetix.passenger.model.ActListModel;

import java.util.List;

/**
 * @Description 活动列表适配器
 */

public class ActAdapter extends TFBaseAdapter<ActListModel.ActivityListBean> {
    public ActAdapter(Context context, List<ActListModel.ActivityListBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.item_act,
                            parent, false);
        }
        TextView mTvTitle = get(convertView, R.id.tv_title);
        TextView mTvTime = get(convertView, R.id.tv_time);
        TextView mTvContent = get(convertView, R.id.tv_content);

        ActListModel.ActivityListBean model = list.get(position);

        // Each text view is set on every call, so a recycled row never keeps text from the entry
        // it showed before.
        mTvTitle.setText(model.getActivityName());

        mTvTime.setText(model.getDateStr());
        mTvContent.setText(model.getNote());

        return convertView;
    }
}
