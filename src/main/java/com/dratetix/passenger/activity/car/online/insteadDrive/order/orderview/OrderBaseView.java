/*
 * Base for the order panels: construction builds the views and wires listeners through initView
 * and eventListener, and setOrderModel binds data, then applies status-based visibility.
 * isFastClick gives subclasses a 500 ms click throttle.
 */
package com.dratetix.passenger.activity.car.online.insteadDrive.order.orderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dratetix.passenger.model.OrderModel;

public abstract class OrderBaseView extends RelativeLayout {

    protected final String TAG = this.getClass().getSimpleName();

    public OrderBaseView(Context context) {
        super(context);
        init();
    }

    public OrderBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Time of the last accepted click, 0 until the first, so the first click is never fast.
     */
    private long currentTime;

    /**
     * 判断是否是快速点击
     *
     * @param v 点击控件
     * @return
     */
    protected boolean isFastClick(View v) {

        long now = System.currentTimeMillis();

        // Only an accepted click moves the window, e.g. accepted at 1000 ms, a click at 1300 is
        // fast and one at 1600 is accepted.
        boolean isFastClick = now - currentTime < 500;
        if (!isFastClick) {
            currentTime = now;
        }

        return isFastClick;
    }

    /**
     * Runs from every constructor, inside super construction, so subclass field initializers have
     * not run yet when initView and eventListener execute.
     */
    private void init() {
        initView();
        eventListener();
    }

    protected abstract void initView();

    protected abstract void eventListener();

    /**
     * Order matters: data binding first, then status-based visibility, which subclasses use to
     * override what binding set.
     */
    public void setOrderModel(final OrderModel orderModel) {
        bindDataForView(orderModel);
        setViewForOrderStatus(orderModel);
    }

    protected abstract void bindDataForView(final OrderModel orderModel);

    //是整个View显示逻辑的逻辑起点
    protected abstract void setViewForOrderStatus(OrderModel model);
}
