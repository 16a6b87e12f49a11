/*
 * Displays system notices in the same item_act row as the activity list, mapping notice title,
 * date string and detail onto the title, time and content views. The list is taken in the
 * constructor, and getView reuses any recycled row it is given.
 */
package com.dratetix.passenger.activity.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseAdapter;
import com.dratetix.passenger.model.NoticeListModel;

import java.util.List;

/**
 * @Description 系统消息adapter
 */

public class SysMsgAdapter extends TFBaseAdapter<NoticeListModel.NoticeListBean> {
    public SysMsgAdapter(Context context, List<NoticeListModel.NoticeListBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only for a fresh row. The three setText calls below always run and
        // overwrite what a reused row showed.
        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.item_act,
                            parent, false);
        }
        TextView mTvTitle = get(convertView, R.id.tv_title);
        TextView mTvTime = get(convertView, R.id.tv_time);
        TextView mTvContent = get(convertView, R.id.tv_content);

        NoticeListModel.NoticeListBean model = list.get(position);

        mTvTitle.setText(model.getNoticeTitle());

        mTvTime.setText(model.getDateStr());
        mTvContent.setText(model.getNoticeDetail());

        return convertView;
    }
}
