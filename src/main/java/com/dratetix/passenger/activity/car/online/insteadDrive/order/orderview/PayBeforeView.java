/*
 * Displays an order's pay amount and one action button whose role depends on the order status.
 * bindDataForView writes the amount with the number styled and the trailing currency character
 * left plain. setViewForOrderStatus maps the status to the view's visibility, the button's text
 * and currentState. onClick then reads currentState to pick which PayBeforeCallBack method to
 * invoke. The status must be applied before taps on the button do anything, and a callback must be
 * registered through setPayBeforeCallBack, or every tap is ignored.
 */
package com.dratetix.passenger.activity.car.online.insteadDrive.order.orderview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.model.OrderModel;

/**
 * 预付费
 */

public class PayBeforeView extends OrderBaseView implements View.OnClickListener {

    private final int STATE_TO_BE_PAY = 0;//待付款
    private final int STATE_TO_BE_EVALUATE = 1;//待评价
    private final int STATE_NONE = -1;//不显示
    /**
     * Starts as STATE_NONE, so a tap on tv_toRecharge before any status has been applied reaches
     * no callback.
     */
    private int currentState = STATE_NONE;


    private TextView tv_free;
    private TextView tv_free_details;
    private TextView tv_toRecharge;
    private PayBeforeCallBack payBeforeCallBack;

    public PayBeforeView(Context context) {
        super(context);
    }

    public PayBeforeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PayBeforeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_order_pay_before, this, true);
        tv_free = findViewById(R.id.tv_free);
        tv_free_details = findViewById(R.id.tv_free_details);
        tv_toRecharge = findViewById(R.id.tv_toRecharge);
    }

    @Override
    protected void eventListener() {
        tv_free_details.setOnClickListener(this);
        tv_toRecharge.setOnClickListener(this);
    }

    @Override
    protected void bindDataForView(OrderModel model) {
        String amount = model.getPayAmount() + "元";
        SpannableString spStr = new SpannableString(amount);
        // The span ends one character before the end, so only the number takes R.style.txt_color:
        // for "12.5元" the length is 5 and the span covers indices 0 to 4, which is "12.5".
        spStr.setSpan(new TextAppearanceSpan(getContext(), R.style.txt_color), 0, amount.length() - 1, Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_free.setText(spStr, TextView.BufferType.SPANNABLE);
    }


    /**
     * 按钮状态逻辑控制
     *
     * @param orderStatus
     */
    private void setBtnStatusByOrderStatus(int orderStatus) {
        // Statuses below 20 hide the whole view. At 20 or above it is shown first, and status 30
        // hides it again. A status of 20 or above that no case lists (for example 40) leaves the
        // view visible, with currentState and the button as the previous call left them.
        setVisibility(orderStatus < 20 ? View.GONE : View.VISIBLE);
        switch (orderStatus) {
            case 20://待付款
            case 25://待付款结束状态
                currentState = STATE_TO_BE_PAY;
                tv_toRecharge.setVisibility(View.VISIBLE);
                tv_toRecharge.setText(getContext().getString(R.string.to_pay));
                break;
            case 30://已完成
                currentState = STATE_NONE;
                setVisibility(GONE);
                break;
            case 34://待评价
                currentState = STATE_TO_BE_EVALUATE;
                tv_toRecharge.setVisibility(View.VISIBLE);
                tv_toRecharge.setText(getContext().getString(R.string.evaluate_driver));
                break;
            case 35://评价完成
                currentState = STATE_NONE;
                tv_toRecharge.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void setViewForOrderStatus(OrderModel model) {
        setBtnStatusByOrderStatus(model.getOrderStatus());
    }


    @Override
    public void onClick(View v) {
        // Taps are dropped when no callback is set or when isFastClick reports a repeat tap.
        if (payBeforeCallBack == null || isFastClick(v)) {
            return;
        }
        if (v == tv_free_details) {//费用明细
            payBeforeCallBack.toFreeDetails();
        } else if (v == tv_toRecharge) {
            // STATE_NONE matches no case, so after status 30 or 35 a tap on the button does
            // nothing.
            switch (currentState) {
                case STATE_TO_BE_PAY:
                    payBeforeCallBack.toPay();
                    break;
                case STATE_TO_BE_EVALUATE:
                    payBeforeCallBack.toEvaluateDriver();
                    break;
            }
        }
    }

    public void setPayBeforeCallBack(PayBeforeCallBack payBeforeCallBack) {
        this.payBeforeCallBack = payBeforeCallBack;
    }

    public interface PayBeforeCallBack {


        /**
         * 查看费用明细
         */
        public void toFreeDetails();

        /**
         * 立即支付
         */
        public void toPay();


        /**
         * 评价司机
         */
        public void toEvaluateDriver();
    }
}
