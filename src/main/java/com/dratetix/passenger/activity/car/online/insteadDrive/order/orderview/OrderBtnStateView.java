/*
 * Shows the order's action buttons (share, help, contact service and a last button whose action
 * changes with order status), or for status 1 a single cancel bar. setOrderModel resets a step
 * counter in bindDataForView, and setViewForOrderStatus advances it. changeLastByStatus then picks
 * the last button's action, label and icon and hides or shows the row, after which the buttons for
 * the exact status are revealed. onClick forwards taps to OrderStateCallBack, using lastBtnState
 * to choose the last button's callback.
 */
package com.dratetix.passenger.activity.car.online.insteadDrive.order.orderview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetix.passenger.R;
import com.dratetix.passenger.model.OrderModel;

/**
 * 按钮状态控件
 *
 */

public class OrderBtnStateView extends OrderBaseView implements View.OnClickListener {

    //显示分享，求助，联系客服及最后一个按钮
    private LinearLayout ll_order_share, ll_order_help, ll_contact_service, ll_order_change_end;
    private ImageView im_order_change_end;
    private TextView tv_order_change_end;
    /**
     * Values of lastBtnState, which changeLastByStatus sets and onClick reads to choose the last
     * button's callback.
     */
    private final int LAST_BTN_STATE_CANCEL = 0;
    private final int LAST_BTN_STATE_MODIFY = 1;
    private final int LAST_BTN_STATE_COMPLAINT = 2;
    private final int LAST_BTN_STATE_NONE = -1;
    private int lastBtnState = LAST_BTN_STATE_NONE;

    /**
     * Step that changeLastByStatus requires: bindDataForView sets currentCodeState to 0 and
     * setViewForOrderStatus raises it to 1 before the check.
     */
    private final int STEP_SET_VIEW_FOR_ORDER_STATUS = 1;

    //显示取消
    private ViewGroup ll_control;
    private ViewGroup rl_order_bottom;
    /**
     * Cancel label in the bottom bar; null until a status 1 order has been shown.
     */
    private TextView bottomCancel;

    private OrderStateCallBack orderStateCallBack;

    private int currentCodeState;

    public OrderBtnStateView(Context context) {
        super(context);
    }

    public OrderBtnStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderBtnStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the multi-button row and hides the single cancel bar left from a status 1 order.
     */
    private void toNormal() {
        if (rl_order_bottom != null) {
            rl_order_bottom.setVisibility(GONE);
        }

        if (ll_control != null) {
            ll_control.setVisibility(VISIBLE);
        }
    }

    /**
     * Status 1 layout: only the bottom bar with a cancel label, whose tap reaches onClick as
     * bottomCancel.
     */
    private void onlyCancelBtn() {
        ll_control.setVisibility(GONE);
        rl_order_bottom.setVisibility(VISIBLE);
        bottomCancel = (TextView)rl_order_bottom.findViewById(R.id.tv_order_bottom);
        bottomCancel.setText(getResources().getString(R.string.cancel_order));
        bottomCancel.setOnClickListener(this);
    }

    @Override
    protected void initView() {

        LayoutInflater.from(getContext()).inflate(R.layout.layout_order_state, this, true);

        ll_control = (ViewGroup) findViewById(R.id.ll_control);

        rl_order_bottom = (ViewGroup) findViewById(R.id.rl_order_bottom);

        ll_order_share = (LinearLayout) findViewById(R.id.ll_order_share);

        ll_order_help = (LinearLayout) findViewById(R.id.ll_order_help);

        ll_contact_service = (LinearLayout) findViewById(R.id.ll_contact_service);

        ll_order_change_end = (LinearLayout) findViewById(R.id.ll_order_change_end);

        im_order_change_end = (ImageView) findViewById(R.id.im_order_change_end);

        tv_order_change_end = (TextView) findViewById(R.id.tv_order_change_end);

        toNormal();
    }

    @Override
    protected void eventListener() {
        ll_order_share.setOnClickListener(this);
        ll_order_help.setOnClickListener(this);
        ll_contact_service.setOnClickListener(this);
        ll_order_change_end.setOnClickListener(this);
    }

    @Override
    protected void bindDataForView(OrderModel orderModel) {
        /**
         * 重置代码状态
         */
        currentCodeState = STEP_SET_VIEW_FOR_ORDER_STATUS - 1;

    }

    private void changeLastByStatus(int orderStatus) {
        // Trace: bindDataForView sets 0, setViewForOrderStatus raises it to 1, this check passes
        // and it becomes 2; reached without that sequence it logs and leaves the buttons
        // unchanged.
        if (currentCodeState < STEP_SET_VIEW_FOR_ORDER_STATUS) {
            Log.e(TAG, "代码步骤不对，changeLastByStatus 必须在 setViewForOrderStatus中调用,此处涉及到view统一可见性管理，不可随意调用");
            return;
        } else {
            currentCodeState = currentCodeState + 1;
        }
        // Examples: status 3 gives cancel, 12 modify destination, 30 no last button, 20 complaint
        // with all four buttons shown; the first three branches hide every button so
        // setViewForOrderStatus can reveal the right ones.
        if (orderStatus <= 10) {
            // 10及以前都是取消订单
            lastBtnState = LAST_BTN_STATE_CANCEL;
            setAllSubViewVisiblity(GONE);
            tv_order_change_end.setText(getContext().getString(R.string.cancel_order));
            im_order_change_end.setImageResource(R.mipmap.icon_cancel);
        } else if (orderStatus <= 15) {
            // 10以后，15及15以前都是修改目的地
            lastBtnState = LAST_BTN_STATE_MODIFY;
            setAllSubViewVisiblity(GONE);
            tv_order_change_end.setText(getContext().getString(R.string.modify_end_point));
            im_order_change_end.setImageResource(R.mipmap.icon_change);
        } else if (orderStatus == 30) {
            // 30 不显示最后一个按钮
            lastBtnState = LAST_BTN_STATE_NONE;
            setAllSubViewVisiblity(GONE);
        } else {
            //除以上状态外，均是投诉与分享
            lastBtnState = LAST_BTN_STATE_COMPLAINT;
            setAllSubViewVisiblity(VISIBLE);
            ll_contact_service.setVisibility(VISIBLE);
            tv_order_change_end.setText(getContext().getString(R.string.complaints_against_drivers));
            im_order_change_end.setImageResource(R.mipmap.icon_tousu);
        }

    }

    private void setAllSubViewVisiblity(int visiblity) {
        ll_order_share.setVisibility(visiblity);
        ll_order_help.setVisibility(visiblity);
        ll_contact_service.setVisibility(visiblity);
        ll_order_change_end.setVisibility(visiblity);
    }

    @Override
    protected void setViewForOrderStatus(OrderModel orderModel) {
        /**
         * 推进代码状态
         */
        currentCodeState++;

        int orderStatus = orderModel.getOrderStatus();

        changeLastByStatus(orderStatus);

        // 按订单状态显示对应按钮
        toNormal();
        // Reveals buttons hidden by changeLastByStatus: 15 shows share, help and the modify
        // button, and 30 shows help and contact service. Other statuses above 15 keep all four,
        // and statuses at or below 10 other than 1, 5 and 10 show none.
        switch (orderStatus) {
            case 1:
                onlyCancelBtn();
                break;
            case 5:
                ll_order_share.setVisibility(View.VISIBLE);

                ll_order_change_end.setVisibility(View.VISIBLE);
                break;
            case 10:
                ll_order_share.setVisibility(View.VISIBLE);
                ll_order_change_end.setVisibility(View.VISIBLE);
                break;
            case 15:
                ll_order_share.setVisibility(View.VISIBLE);
                ll_order_help.setVisibility(View.VISIBLE);
                ll_order_change_end.setVisibility(View.VISIBLE);
                break;
            case 30:
                ll_contact_service.setVisibility(View.VISIBLE);
                ll_order_help.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {

        // No callback set means taps are ignored.
        if (orderStateCallBack == null) {
            return;
        }

        if (v == ll_order_share) {

            orderStateCallBack.clickShare();

        } else if (v == ll_order_help) {

            orderStateCallBack.clickHelp();

        } else if (v == ll_contact_service) {

            orderStateCallBack.clickContactService();

        } else if (v == ll_order_change_end) {

            // LAST_BTN_STATE_NONE and any other value fire nothing.
            switch (lastBtnState) {

                case LAST_BTN_STATE_CANCEL:
                    orderStateCallBack.clickCancelOrder();
                    break;
                case LAST_BTN_STATE_MODIFY:
                    orderStateCallBack.clickChangeEnd();
                    break;
                case LAST_BTN_STATE_COMPLAINT:
                    orderStateCallBack.clickComplaint();
                    break;
                default:
                    break;
            }
        } else if (v == bottomCancel) {
            orderStateCallBack.clickCancelOrder();
        }
    }

    public interface OrderStateCallBack {

        void clickShare();

        void clickHelp();

        void clickContactService();

        void clickChangeEnd();

        void clickCancelOrder();

        void clickComplaint();
    }

    public void setOrderStateCallBack(OrderStateCallBack orderStateCallBack) {
        this.orderStateCallBack = orderStateCallBack;
    }
}
