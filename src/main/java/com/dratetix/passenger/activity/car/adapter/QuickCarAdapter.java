/*
 * Lists ride service options with name, car picture, price and coupon discount, and marks one row
 * as selected. selectIndex starts at 0, so the first row stays selected until setSelectIndex picks
 * another and redraws the list. Tapping a row's price passes its ServicePriceModel to the callback
 * registered through setOnCostDetailCallBack, if one is set.
 */
package com.dratetix.passenger.activity.car.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseAdapter;
import com.dratetix.passenger.model.ServicePriceModel;
import com.dratetix.passenger.util.imageloader.ImageUtil;

public class QuickCarAdapter extends TFBaseAdapter<ServicePriceModel> {

    private int selectIndex = 0;
    private onCostDetailCallBack onCostDetailCallBack;


    public QuickCarAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_quick_car, parent, false);
        }
        TextView tv_car_type = (TextView) get(convertView, R.id.tv_car_type);
        TextView tv_price_toast = (TextView) get(convertView, R.id.tv_price_toast);
        TextView tv_price = (TextView) get(convertView, R.id.tv_price);
        TextView tv_coupon_deduction_price = (TextView) get(convertView, R.id.tv_coupon_deduction_price);
        tv_price.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        LinearLayout ll_bg = (LinearLayout) get(convertView, R.id.ll_bg);
        ImageView im_car_pic = (ImageView) get(convertView,R.id.im_car_pic);
        ServicePriceModel bean = list.get(position);
        tv_car_type.setText(bean.getServiceProjectName());
        // The price hint is shown only for the service named "一键叫车"; INVISIBLE keeps its space in
        // the layout for the other rows.
        if(bean.getServiceProjectName().equals("一键叫车")){
            tv_price_toast.setVisibility(View.VISIBLE);
        }else {
            tv_price_toast.setVisibility(View.INVISIBLE);
        }
        ImageUtil.loadCarImg(bean.getServiceProjectPic(),im_car_pic);
        // The "起" suffix shows only on the estimated branch below; the other branch shows
        // getPriceStr unchanged.
        String priceStr = bean.getPriceStr()+"起";
        // For estimated prices, the text between the first two characters and the last two gets
        // the txt_color style. For example, "预计30元" becomes "预计30元起", of length 6, and the span
        // covers indices 2 to 4, the "30".
        if (priceStr.contains("预计")){
            tv_price.setTextColor(Color.parseColor("#666666"));
            SpannableString sp = new SpannableString(priceStr);
            sp.setSpan(new TextAppearanceSpan(context,R.style.txt_color),2,priceStr.length()-2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_price.setText(sp, TextView.BufferType.SPANNABLE);
        }else {
            tv_price.setText(bean.getPriceStr());
            tv_price.setTextColor(Color.parseColor("#F08300"));
        }
        tv_coupon_deduction_price.setText(bean.getMaxDiscountStr());
        // The selected row gets the gray background and an enabled type label; other rows get a
        // transparent background and a disabled label.
        if (selectIndex == position){
            //选中
            ll_bg.setBackgroundResource(R.drawable.bg_gray_lbr_rbr_8);
            tv_car_type.setEnabled(true);
        }else {
            //未选中
            ll_bg.setBackgroundResource(R.drawable.bg_trans_lbr_rbr_8);
            tv_car_type.setEnabled(false);
        }
        // The listener is set on every bind, so a recycled view reports the bean of the row it now
        // shows.
        tv_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCostDetailCallBack != null){
                    onCostDetailCallBack.onCostDetailClick(bean);
                }
            }
        });
        return convertView;
    }


    public void setSelectIndex(int selectIndex){
        this.selectIndex = selectIndex; notifyDataSetChanged();
    }

    public int getSelectIndex(){
        return this.selectIndex ;
    }

    public void setOnCostDetailCallBack(onCostDetailCallBack onCostDetailCallBack){
        this.onCostDetailCallBack = onCostDetailCallBack;
    }

    public interface onCostDetailCallBack {
        void onCostDetailClick(ServicePriceModel service);
    }

}
