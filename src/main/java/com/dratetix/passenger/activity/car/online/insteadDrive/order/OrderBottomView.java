/*
 * Bottom panel of a designated-driver order, built on OrderFromToView, which supplies the start
 * and end address fields. initMyView looks up three child views from the layout: PayBeforeView,
 * OrderBtnStateView and ContactDriverView. bindDataForView sets the addresses, gives each child
 * the same OrderModel and registers this panel as each child's callback. Every click callback from
 * the children is forwarded unchanged to the single OrderBottomCallBack set by the host. Clicks
 * made while no host callback is set are dropped.
 */
package com.dratetix.passenger.activity.car.online.insteadDrive.order;

import android.content.Context;
import android.util.AttributeSet;

import com.amap.api.location.AMapLocation;
import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.car.online.insteadDrive.createorder.OrderFromToView;
import com.dratetix.passenger.activity.car.online.insteadDrive.order.orderview.ContactDriverView;
import com.dratetix.passenger.activity.car.online.insteadDrive.order.orderview.OrderBtnStateView;
import com.dratetix.passenger.activity.car.online.insteadDrive.order.orderview.PayBeforeView;
import com.dratetix.passenger.model.OrderModel;

/**
 * 代驾订单的底部界面组合体
 */
public class OrderBottomView extends OrderFromToView implements ContactDriverView.ContactDriverCallBack, OrderBtnStateView.OrderStateCallBack, PayBeforeView.PayBeforeCallBack {
    private PayBeforeView payBeforeView;
    private OrderBtnStateView orderBtnStateView;
    private ContactDriverView contactDriverView;


    /**
     * The host listener that all child clicks go to; null until setOrderBottomCallBack is called.
     */
    private OrderBottomCallBack orderBottomCallBack;

    public OrderBottomView(Context context) {
        super(context);
    }

    public OrderBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



    @Override
    protected void initMyView() {
        //获取底部按钮栏的控件
        payBeforeView = (PayBeforeView) findViewById(R.id.ll_order_finish);
        orderBtnStateView = (OrderBtnStateView) findViewById(R.id.orderStateView);
        contactDriverView= (ContactDriverView) findViewById(R.id.contactDriver);


    }


    @Override
    protected void clickStartAddress() {

    }

    @Override
    protected void clickEndAddress() {

    }

    @Override
    protected void clickLocation(AMapLocation aMapLocation, boolean type) {

    }

    @Override
    protected void setData() {

    }

    @Override
    protected void eventListener() {

    }

    public void bindDataForView(OrderModel orderModel) {
        // A null model leaves the addresses and all three child views as they were.
        if (orderModel == null) {
            return;
        }
        //设置 开始  终点 地址
        setStartAddress(orderModel.getStartAddress());
        setEndAddress(orderModel.getEndAddress());


        //绑定数据给的状态
        orderBtnStateView.setOrderModel(orderModel);
        // The child callbacks are set again on every bind. Since the value is always this panel,
        // repeated binds replace nothing.
        orderBtnStateView.setOrderStateCallBack(this);

        //绑定支付的View数据
        payBeforeView.setOrderModel(orderModel);
        payBeforeView.setPayBeforeCallBack(this);

        //绑定联系人的View数据
        contactDriverView.setOrderModel(orderModel);
        contactDriverView.setContactDriverCallBack(this);

        setViewForOrderStatus(orderModel);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.layout_order_bottom;
    }

    /**
     * 当订单的状态信息发生改变的时候回调
     *
     * @param orderModel 订单的信息
     */
    private void setViewForOrderStatus(OrderModel orderModel) {
    }

    @Override
    public void telDriverClick() {
        // Each forwarding method checks for a null host first, so taps made before
        // setOrderBottomCallBack are ignored.
        if(orderBottomCallBack!=null){
            orderBottomCallBack.telDriverClick();
        }
    }

    @Override
    public void chartDriverClick() {
        if(orderBottomCallBack!=null){
            orderBottomCallBack.chartDriverClick();
        }
    }

    @Override
    public void clickShare() {
        if(orderBottomCallBack!=null){
            orderBottomCallBack.clickShare();
        }
    }

    @Override
    public void clickHelp() {
        if(orderBottomCallBack!=null){
            orderBottomCallBack.clickHelp();
        }
    }

    @Override
    public void clickContactService() {
        if(orderBottomCallBack!=null){
            orderBottomCallBack.clickContactService();
        }
    }

    @Override
    public void clickChangeEnd() {
        if(orderBottomCallBack!=null){
            orderBottomCallBack.clickChangeEnd();
        }
    }

    @Override
    public void clickCancelOrder() {
        if(orderBottomCallBack!=null){
            orderBottomCallBack.clickCancelOrder();
        }
    }

    @Override
    public void clickComplaint() {
        if(orderBottomCallBack!=null){
            orderBottomCallBack.clickComplaint();
        }
    }

    @Override
    public void toFreeDetails() {
        if(orderBottomCallBack!=null){
            orderBottomCallBack.toFreeDetails();
        }
    }

    @Override
    public void toPay() {
        if(orderBottomCallBack!=null){
            orderBottomCallBack.toPay();
        }
    }

    @Override
    public void toEvaluateDriver() {
        if(orderBottomCallBack!=null){
            orderBottomCallBack.toEvaluateDriver();
        }
    }

    //底部的点击事件

    public void setOrderBottomCallBack(OrderBottomCallBack orderBottomCallBack) {
        this.orderBottomCallBack = orderBottomCallBack;
    }



    /**
     * The host's side of the panel; InsteadDriveOrderActivity implements it to turn each tap into
     * a dialog, popup or new screen.
     */
    public interface OrderBottomCallBack {
        /**
         * 打电话
         */
        void telDriverClick();

        void chartDriverClick();

        void clickHelp();

        void clickContactService();

        void clickShare();

        void clickChangeEnd();

        void clickCancelOrder();

        void clickComplaint();

        void toFreeDetails();

        void toPay();

        void toEvaluateDriver();



    }


}
