/*
 * Renders driver schedule rows with route, price, seats, driver and car details, and highlights
 * the one row chosen through setSelectIndex. A special price set through setSpecialPrice overrides
 * each model's price when its row is bound, before the price text is built. The price label
 * depends on pooling type and transport type. setSelectIndex redraws the list so that only the
 * chosen row gets the highlighted background.
 */
package com.dratetix.passenger.activity.car.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.TFBaseAdapter;
import com.dratetix.passenger.model.DriverClassModel;
import com.dratetix.passenger.util.FormatUtil;
import com.dratetix.passenger.util.imageloader.ImageUtil;
import com.dratetix.passenger.view.CircleImageView;
import com.dratetix.passenger.view.ratingstar.RatingStarView;

public class DriverClassAdapter extends TFBaseAdapter<DriverClassModel> {



    /**
     * -1 means no row is highlighted; a row is highlighted when its position equals this index.
     */
    private int selectIndex = -1;
    private String specialPriceStr;
    private double specialPrice;
    public DriverClassAdapter(Context context) {
        super(context);
    }
    /**
     * Both the text and its parsed value are kept: the text decides whether an override applies,
     * and the number is what gets written. The formatted text must parse as a double, or
     * Double.parseDouble throws NumberFormatException.
     */
    public void setSpecialPrice(String specialPriceStr){

        this.specialPriceStr = specialPriceStr;
        this.specialPrice = Double.parseDouble(FormatUtil.formatDecimal(specialPriceStr));
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_driver_clazz, parent, false);
        }
        TextView tv_start_address = (TextView) get(convertView, R.id.tv_start_address);
        TextView tv_end_address = (TextView) get(convertView, R.id.tv_end_address);
        TextView tv_free = (TextView) get(convertView, R.id.tv_free);
        TextView tv_useableSeat = (TextView) get(convertView, R.id.tv_useableSeat);

        CircleImageView im_userHeader = (CircleImageView) get(convertView, R.id.im_userHeader);

        TextView tv_nickname = (TextView) get(convertView, R.id.tv_nickname);
        RatingStarView rsv = (RatingStarView) get(convertView,R.id.rsv);
        TextView tv_carPlateNumber = (TextView) get(convertView,R.id.tv_carPlateNumber);
        TextView tv_carColor = (TextView) get(convertView,R.id.tv_carColor);
        TextView tv_carBrandName = (TextView) get(convertView,R.id.tv_carBrandName);
        TextView tv_startTimeStr = (TextView) get(convertView,R.id.tv_startTimeStr);
        TextView tv_expHour = (TextView) get(convertView,R.id.tv_expHour);
        LinearLayout ll_root = (LinearLayout) get(convertView,R.id.ll_root);
        TextView tv_transportTypeStr = (TextView) get(convertView,R.id.tv_transportTypeStr);
        ImageView im_car_pic = (ImageView) get(convertView,R.id.im_car_pic);
        DriverClassModel bean = list.get(position);

        tv_start_address.setText(bean.getStartPointStr());
        tv_end_address.setText(bean.getEndPointStr());
        StringBuffer buffer = new StringBuffer();
        // The special price is written into the model itself, so the list item keeps the
        // overridden price after binding.
        bean = setSpecialPrice(bean);
        // Pooling type 1 shows the whole-car price with no per-person suffix. Other pooling types
        // show the per-person price followed by "/人". Transport type 4 adds "起" after the
        // currency, so a per-person row of that type reads <price>元起/人.
        if (bean.getPoolingType() != 1) {
            buffer.append(bean.getPrice());
        } else {
            buffer.append(bean.getAllSeatPrice());
        }
        buffer.append("元");

        if (bean.getTransportType() == 4) {
            buffer.append("起");
        }

        if (bean.getPoolingType() != 1) {
            buffer.append("/人");
        }
        tv_free.setText(buffer.toString());
        // The label reads as remaining seats for per-person rows and as plain seats for pooling
        // type 1.
        tv_useableSeat.setText((bean.getPoolingType() != 1?"剩余座位：":"座位：")+bean.getUseableSeat());
        //加载图片
        ImageUtil.loadHeat(bean.getUserHeader(),im_userHeader);
        tv_nickname.setText(bean.getNickname());
        rsv.setRating(bean.getEvaluation());
        tv_carPlateNumber.setText(bean.getCarPlateNumber());
        tv_carColor.setText(bean.getCarColor());
        tv_carBrandName.setText(bean.getCarBrandName());
        tv_startTimeStr.setText(bean.getStartTimeStr());
        tv_expHour.setText(bean.getExpHour()+"");
        tv_transportTypeStr.setText(bean.getTransportTypeStr());
        if(position == selectIndex){
            ll_root.setBackgroundResource(R.drawable.bg_green_lbr_rbr_all_8);
        }else {
            ll_root.setBackgroundResource(R.drawable.bg_white_lbr_rbr_all_8);
        }
        return convertView;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex; notifyDataSetChanged();
    }

    /**
     * With no special price string set, the model is returned untouched. Otherwise the field that
     * matches its pooling type is overwritten, and the same object is returned.
     */
    public DriverClassModel setSpecialPrice(DriverClassModel driverClassModel) {
        if(!TextUtils.isEmpty(specialPriceStr)){
            if(driverClassModel.getPoolingType()== 1) {
                driverClassModel.setAllSeatPrice(specialPrice);
            }else {
                driverClassModel.setPrice(specialPrice);
            }
            return driverClassModel;
        }else {
            return driverClassModel;
        }
    }
}
