/*
 * Binds each QuanXianBean of the list handed to TFBaseAdapter to a row of item_quan_xian: icon,
 * title and the text on what the permission is used for.
 */
package com.dratetix.passenger.activity.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.common.bean.QuanXianBean;
import com.dratetix.passenger.base.TFBaseAdapter;

import java.util.List;

/**
 * 权限说明列表: icon, title and purpose of each permission the app asks for.
 */
public class QuanXianAdapter extends TFBaseAdapter<QuanXianBean> {

    public QuanXianAdapter(Activity activity, List<QuanXianBean> list) {
        super(activity, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_quan_xian, parent, false);
        }
        ImageView iv_logo = get(convertView, R.id.iv_qx_logo);
        TextView tv_title = get(convertView, R.id.tv_qx_title);
        TextView tv_content = get(convertView, R.id.tv_qx_content);
        QuanXianBean bean = list.get(position);
        // 0 is never a valid resource id, so it means no icon; the image is cleared because a
        // recycled row may still show another permission's icon.
        if (bean.getLogo() != 0) {
            iv_logo.setImageResource(bean.getLogo());
        } else {
            iv_logo.setImageDrawable(null);
        }
        tv_title.setText(bean.getTitle());
        tv_content.setText(bean.getContent());
        return convertView;
    }
}
