/*
 * Bottom panel offering a choice between a five-seat and a seven-seat chartered car, each shown
 * with its picture and price. The caller fills it through setData, which also picks the initial
 * option. Taps on either row move the selection, and the confirm button tells the CallBack whether
 * the five-seat row is selected. The selected state is held only by the views themselves: each
 * option's row layout, type label and cost label are toggled together, with one option on and the
 * other off.
 */
package com.dratetix.passenger.activity.car.intercity.confirminfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.base.BaseBottomView;
import com.dratetix.passenger.util.FormatUtil;
import com.dratetix.passenger.util.imageloader.ImageUtil;

public class InterCharterCarView extends BaseBottomView implements View.OnClickListener {
    private TextView tv_inter_car_type_five;
    private TextView tv_inter_car_type_seven;
    private TextView tv_inter_car_cost_five;
    private TextView tv_inter_car_cost_seven;
    private TextView tv_inter_cost_confirm_btn;
    private LinearLayout ll_inter_seven;
    private LinearLayout ll_inter_five;
    private CallBack callBack;
    private ImageView img_five_pic;
    private ImageView img_seven_pic;
    private ImageView img_charter_close;       //弹窗关闭按钮

    public interface CallBack {
        void clickCharterCarConfirm(boolean isFivePerson);
    }

    public InterCharterCarView(Context context) {
        super(context);
    }

    public InterCharterCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterCharterCarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initMyView() {
        tv_inter_car_type_five = findViewById(R.id.tv_inter_car_type_five);
        tv_inter_car_type_seven = findViewById(R.id.tv_inter_car_type_seven);
        tv_inter_car_cost_seven = findViewById(R.id.tv_inter_car_cost_seven);
        tv_inter_cost_confirm_btn = findViewById(R.id.tv_inter_cost_confirm_btn);
        tv_inter_car_cost_five = findViewById(R.id.tv_inter_car_cost_five);
        ll_inter_seven = findViewById(R.id.ll_inter_seven);
        ll_inter_five = findViewById(R.id.ll_inter_five);
        tv_inter_cost_confirm_btn.setOnClickListener(this);
        ll_inter_seven.setOnClickListener(this);
        ll_inter_five.setOnClickListener(this);
        img_seven_pic = findViewById(R.id.img_seven_pic);
        img_five_pic = findViewById(R.id.img_five_pic);
        img_charter_close = findViewById(R.id.img_charter_close);
        img_charter_close.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // With no CallBack set, row taps are ignored too, so the selection cannot change until
        // setCallBack is called.
        if (callBack == null || isFastClick(v)) {
            return;
        }
        if (ll_inter_seven == v) {
            updateCostSelect(false);
        } else if (ll_inter_five == v) {
            updateCostSelect(true);
        } else if (tv_inter_cost_confirm_btn == v) {
            // Before setData or any row tap, neither row is selected, so this reports false, which
            // means the seven-seat choice.
            callBack.clickCharterCarConfirm(ll_inter_five.isSelected());
        } else if (img_charter_close == v) {
            disMissView();
        }
    }

    /**
     * @param sevenCost    七座费用
     * @param fiveSelected 默认是否选择五座费用
     */
    public void setData(String fiveCost, String sevenCost, boolean fiveSelected, String fivePic, String sevenPic) {
        // An empty or null picture URL leaves whatever image the view already shows.
        if (!TextUtils.isEmpty(fivePic)) {
            ImageUtil.loadingImageToCache(fivePic, img_five_pic);
        }
        if (!TextUtils.isEmpty(sevenPic)) {
            ImageUtil.loadingImageToCache(sevenPic, img_seven_pic);
        }

        // Both prices go through FormatUtil.formatDecimal and get a ￥ prefix.
        tv_inter_car_cost_seven.setText("￥".concat(FormatUtil.formatDecimal(sevenCost)));
        tv_inter_car_cost_five.setText("￥".concat(FormatUtil.formatDecimal(fiveCost)));
        updateCostSelect(fiveSelected);

    }

    //根据传递的值更改按钮选中状态
    private void updateCostSelect(boolean fiveSelected) {
        // Setting all three views for each option keeps selector-based styling of the row and both
        // labels in step. The two options always end up in opposite states.
        ll_inter_seven.setSelected(!fiveSelected);
        tv_inter_car_type_seven.setSelected(!fiveSelected);
        tv_inter_car_cost_seven.setSelected(!fiveSelected);
        ll_inter_five.setSelected(fiveSelected);
        tv_inter_car_type_five.setSelected(fiveSelected);
        tv_inter_car_cost_five.setSelected(fiveSelected);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_inter_charter_car;
    }
}
