/*
 * Shows an order's details for confirmation. init inflates the layout, turns both address lines
 * into scrolling marquees and wires the close and OK buttons. setContent later fills every field
 * and stores the CallBack. Close calls DismissListener and then dismisses, while OK calls
 * OkListener and leaves the dialog open, so the callback owner decides when to dismiss. The driver
 * block (photo, rating, name, order count, car line) is hidden by setDriverUI and shown only when
 * setContent receives isDriver true.
 */
package com.dratetix.passenger.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.util.imageloader.ImageUtil;
import com.dratetix.passenger.view.CircleImageView;
import com.dratetix.passenger.view.ratingstar.RatingStarView;

/**
 * <b>功能描述：</b>顺风车订单详情确认<br>
 */

public class ForwardOrderDialog extends BaseDialog {
    private CallBack callBack;
    private TextView tv_order_type, tv_start_address, tv_end_address, tv_start_time, tv_order_distance,
            tv_order_minute, tv_remark, tv_price, tv_ok, tv_order_numb, tv_car_msg, tv_driver_name;
    private View line_order, ll_driver;
    private CircleImageView im_driver_heat;
    private RatingStarView rsv;
    private TextView order_title;

    public ForwardOrderDialog(Context context) {
        super(context);
    }

    /**
     * Marquee scrolling needs single-line text and a selected or focused view, so these properties
     * are set together; a null view is ignored.
     */
    public static void setTextMarquee(TextView tv) {
        if (tv != null) {
            tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);//TextUtils.TruncateAt.MARQUEE表示滚动
            tv.setSingleLine(true);
            tv.setSelected(true);//选中状态
            tv.setFocusable(true);//设置控件可获取焦点
            tv.setFocusableInTouchMode(true);//设置控件焦点可触碰

        }
    }

    @Override
    protected void init() {
        setContentView(R.layout.dialog_forward_order);
        ImageView im_close = (ImageView) findViewById(R.id.im_close);
        tv_order_type = (TextView) findViewById(R.id.tv_order_type);
        tv_start_address = (TextView) findViewById(R.id.tv_start_address);
        tv_end_address = (TextView) findViewById(R.id.tv_end_address);
        setTextMarquee(tv_start_address);
        setTextMarquee(tv_end_address);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_order_distance = (TextView) findViewById(R.id.tv_order_distance);
        tv_order_minute = (TextView) findViewById(R.id.tv_order_minute);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        line_order = findViewById(R.id.line_order);
        order_title = (TextView) findViewById(R.id.order_title);

        // Must follow setContentView, because it looks up the driver views and hides ll_driver
        // until setContent decides.
        setDriverUI();
        im_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.DismissListener();
                }
                dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.OkListener();
                }

            }
        });
    }

    public void setDriverUI() {
        ll_driver = findViewById(R.id.ll_driver);
        ll_driver.setVisibility(View.GONE);
        im_driver_heat = (CircleImageView) findViewById(R.id.im_driver_heat);
        rsv = (RatingStarView) findViewById(R.id.rsv);
        tv_order_numb = (TextView) findViewById(R.id.tv_order_numb);
        tv_car_msg = (TextView) findViewById(R.id.tv_car_msg);
        tv_driver_name = (TextView) findViewById(R.id.tv_driver_name);

    }

    /**
     * Call this before the user can tap OK or close, because the CallBack used by both buttons is
     * stored here. A null callBack makes both buttons skip their callbacks.
     */
    public void setContent(String title, String type, String start_address, String end_address, String startTime,
                           String distance, String minute, String remark, String price, String confirm,
                           boolean isDriver, String headerUrl, float grade, String name, String numb, String carMsg, String cancelNumb, String carPlate, CallBack callBack) {
        order_title.setText(title);
        tv_order_type.setText(type);
        tv_start_address.setText(start_address);
        tv_end_address.setText(end_address);
        tv_start_time.setText(startTime);
        tv_order_distance.setText(distance);
        tv_order_minute.setText(minute);
        tv_remark.setText(remark);
        tv_price.setText(price);
        this.callBack = callBack;
        tv_ok.setText(confirm);

        // line_order is hidden in both branches; only ll_driver depends on isDriver.
        if (isDriver) {
            line_order.setVisibility(View.GONE);
            ll_driver.setVisibility(View.VISIBLE);
            ImageUtil.loadHeat(headerUrl, im_driver_heat);
            rsv.setRating(grade);
            tv_driver_name.setText(name);
            // Order count is shown with a trailing unit: numb "12" displays as "12 单".
            tv_order_numb.setText(numb + " 单");
            // Joins three values: carMsg "White sedan", cancelNumb "3" and carPlate "AB123" give
            // "White sedan 3-AB123".
            tv_car_msg.setText(carMsg + " " + cancelNumb + "-" + carPlate);
        } else {
            line_order.setVisibility(View.GONE);
            ll_driver.setVisibility(View.GONE);
        }


    }

    /**
     * OkListener runs on the OK button. DismissListener runs on the close icon, just before the
     * dialog dismisses.
     */
    public interface CallBack {
        void OkListener();

        void DismissListener();
    }
}
