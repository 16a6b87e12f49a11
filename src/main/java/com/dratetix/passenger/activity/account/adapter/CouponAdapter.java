/*
 * Fills one coupon row per CouponModel, choosing the background, icon and unit suffix from the
 * coupon type. It then writes the type, usage rule, validity range and estimated count. The value
 * text gets a style span over its number, while the trailing unit character keeps the view's
 * default style.
 */
package com.dratetix.passenger.activity.account.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseAdapter;
import com.dratetix.passenger.model.CouponModel;

public class CouponAdapter extends TFBaseAdapter<CouponModel> {

    public CouponAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_coupon, parent, false);
        }
        TextView tv_coupon_data = get(convertView, R.id.tv_coupon_data);
        ImageView im_coupon_type = get(convertView, R.id.im_coupon_type);
        TextView tv_coupon_type = get(convertView, R.id.tv_coupon_type);
        TextView tv_coupon_rule = get(convertView, R.id.tv_coupon_rule);
        TextView tv_coupon_time = get(convertView, R.id.tv_coupon_time);
        TextView tv_coupon_count = get(convertView, R.id.tv_coupon_count);
        LinearLayout ll_coupon = get(convertView, R.id.ll_coupon);
        CouponModel model = list.get(position);
        String str = null;
        // Type 2 is treated as a discount, with the 折 suffix on a blue background; every other
        // type is shown as a cash amount in 元 on orange.
        if (model.getType() == 2) {
            ll_coupon.setBackgroundResource(R.mipmap.bg_coupon_blue);
            im_coupon_type.setImageResource(R.mipmap.icon_discount);
            str = model.getData() + "折";

        } else {
            ll_coupon.setBackgroundResource(R.mipmap.bg_coupon_orange);
            im_coupon_type.setImageResource(R.mipmap.icon_cash);
            str = model.getData() + "元";
        }
        tv_coupon_type.setText("优惠券类型：" + model.getServiceTypeStr());
        tv_coupon_rule.setText("使用条件：" + model.getRule1Str());
        tv_coupon_time.setText("有效期：" + model.getStart() + "-" + model.getEnd());
        tv_coupon_count.setText("预计您还能领取到" + model.getEstimatedCount()
                + "张优惠券");
        // The span set below covers indices 0 to length minus 1, so for "8.5折" (length 4) it
        // styles "8.5" and leaves the suffix unstyled.
        SpannableString ss = new SpannableString(str);

        //new一个字体样式对象
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(context, R.style.coupon_color);

        //设置指定位字体的样式（除最后一个字符外）
        ss.setSpan(textAppearanceSpan,0,str.length()-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // BufferType.SPANNABLE keeps the span attached to the displayed text.
        tv_coupon_data.setText(ss, TextView.BufferType.SPANNABLE);
        return convertView;
    }

}
