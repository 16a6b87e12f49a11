/*
 * Shows the driver of an order (avatar, star rating, name and order count), plus car, order time
 * and flags for non-DAIJIA orders, and forwards taps on the phone and chat icons to
 * ContactDriverCallBack. OrderBaseView inflates the default layout at construction.
 * bindDataForView swaps in another layout for DAIJIA orders, re-inflates after a placeholder
 * binding removed the children, and hides the view when the driver data is all placeholders.
 * setViewForOrderStatus then sets the final visibility from the order status.
 */
package com.dratetix.passenger.activity.car.online.insteadDrive.order.orderview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.enums.CarType;
import com.dratetix.passenger.model.OrderModel;
import com.dratetix.passenger.util.imageloader.ImageUtil;
import com.dratetix.passenger.view.CircleImageView;
import com.dratetix.passenger.view.ratingstar.RatingStarView;

/**
 * 联系司机
 *
 */

public class ContactDriverView extends OrderBaseView implements View.OnClickListener {

    /**
     * tv_car_msg, tv_order_time, tv_taxi_flag and tv_daijiao_flag2 are found only in the default
     * layout; the DAIJIA swap does not look them up again.
     */
    private TextView tv_order_numb, tv_car_msg, tv_order_time, tv_taxi_flag, tv_daijiao_flag2;

    private CircleImageView im_driver_heat;

    private TextView tv_driver_name;

    private ImageView im_tel;

    private ImageView im_chart;

    private RatingStarView rsv;

    /**
     * inflate with attachToRoot true returns the root, so this field refers to this view itself.
     */
    private ViewGroup defaultShow;

    private ContactDriverCallBack contactDriverCallBack;

    public ContactDriverView(Context context) {
        super(context);
    }

    public ContactDriverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactDriverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        defaultShow = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_contact_driver, this, true);

        im_driver_heat = (CircleImageView) findViewById(R.id.im_driver_heat);

        rsv = (RatingStarView) findViewById(R.id.rsv);

        tv_order_numb = (TextView) findViewById(R.id.tv_order_numb);

        tv_car_msg = (TextView) findViewById(R.id.tv_car_msg);

        tv_order_time = (TextView) findViewById(R.id.tv_order_time);

        tv_daijiao_flag2= (TextView)findViewById(R.id.tv_daijiao_flag2);

        im_chart = (ImageView) findViewById(R.id.im_chart);

        im_tel = (ImageView) findViewById(R.id.im_tel);

        tv_taxi_flag = (TextView) findViewById(R.id.tv_taxi_flag);

        tv_driver_name = (TextView) findViewById(R.id.tv_driver_name);

    }


    @Override
    protected void eventListener() {
        // Only the chat icon is wired here; setViewByModel wires both icons after any layout swap.
        im_chart.setOnClickListener(this);
    }

    /**
     * For DAIJIA orders removes the default layout, inflates the instead-of-driving one and looks
     * the shared views up again, so later binding and click checks use the new views; the rating
     * view has a different id there.
     */
    private void setViewByModel(OrderModel orderModel) {
        if (orderModel.getServiceType().equals(CarType.DAIJIA.getNameEn())) {
            defaultShow.setVisibility(GONE);
            removeAllViews();
            LayoutInflater.from(getContext()).inflate(R.layout.layout_insteadof_contact_driver, this, true);

            im_driver_heat = (CircleImageView) findViewById(R.id.im_driver_heat);

            rsv = (RatingStarView) findViewById(R.id.rsv_instead);

            tv_order_numb = (TextView) findViewById(R.id.tv_order_numb);

            im_chart = (ImageView) findViewById(R.id.im_chart);

            im_tel = (ImageView) findViewById(R.id.im_tel);

            tv_driver_name = (TextView) findViewById(R.id.tv_driver_name);
        }

        im_chart.setOnClickListener(this);
        im_tel.setOnClickListener(this);
    }

    @Override
    public void bindDataForView(OrderModel orderModel) {
        // Nickname and header both "-" with evaluation 0 means there is no driver to show, so the
        // children are removed and the view hidden.
        if (orderModel.getNickname().equals("-") && 0 == orderModel.getEvaluation() && orderModel.getUserHeader().equals("-")) {
            removeAllViews();
            setVisibility(GONE);
            return;
        } else {
            // A placeholder binding earlier removed all children, so the default layout is built
            // again before use.
            if (getChildCount() == 0) {
                initView();
            }
            setViewByModel(orderModel);
        }
        if (!TextUtils.isEmpty(orderModel.getUserHeader())) {
            String userImg = orderModel.getUserHeader();
            // Relative avatar paths get the fixed image base prefixed, e.g. "/a.jpg" becomes base
            // + "/a.jpg"; values containing http, https included, are used as given.
            if (!userImg.contains("http")) {
                userImg = "http://car.example/shareCarPic" + userImg;
            }
            ImageUtil.loadHeat(userImg, im_driver_heat);
        }
        rsv.setStarNum(5);
        rsv.setRating( orderModel.getEvaluation());

        if (!TextUtils.isEmpty(orderModel.getNickname())) {
            tv_driver_name.setText(orderModel.getNickname());
        }

        // Car, time and flag fields are set only for non-DAIJIA orders, whose layout has them.
        if (orderModel.getServiceType().equals(CarType.DAIJIA.getNameEn())) {
            tv_order_numb.setText("服务次数 " + orderModel.getOrderCount() + " 单");
        } else {

            tv_order_numb.setText(orderModel.getOrderCount() + " 单");

            // Example: plate A1, color White, brand X gives "A1 White-X".
            tv_car_msg.setText(orderModel.getCarPlateNumber() + " " + orderModel.getCarColor() + "-" + orderModel.getCarBrandName());

            tv_order_time.setText(orderModel.getOrderTimeStr());

            // Flag 0 hides the label; other values leave it as the layout set it.
            if(orderModel.getSubstitutionFlag()==0){
              tv_daijiao_flag2.setVisibility(GONE);
            }

            tv_taxi_flag.setText(TextUtils.isEmpty(orderModel.getDabiaoStr()) ? "" : orderModel.getDabiaoStr());
        }
    }

    @Override
    public void onClick(View v) {
        if (contactDriverCallBack != null) {
            // Compares against the current references, which point at the swapped views for DAIJIA
            // orders.
            if (v == im_tel) {
                contactDriverCallBack.telDriverClick();
            } else if (v == im_chart) {
                contactDriverCallBack.chartDriverClick();
            }
        }
    }

    public void setContactDriverCallBack(ContactDriverCallBack contactDriverCallBack) {
        this.contactDriverCallBack = contactDriverCallBack;
    }

    public interface ContactDriverCallBack {

        void telDriverClick();

        void chartDriverClick();

    }

    @Override
    public void setViewForOrderStatus(OrderModel model) {
        // setOrderModel calls this after bindDataForView, so this visibility overrides the one set
        // there; status 1 hides the view.
        if (model.getOrderStatus() == 1) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }
}
