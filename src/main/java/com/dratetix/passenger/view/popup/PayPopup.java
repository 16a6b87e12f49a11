/*
 * Shows a bottom payment sheet for one order, with the order total, the coupon discount and the
 * amount to pay, plus a choice between WeChat and account balance. The balance and whether a
 * payment passcode exists are fetched asynchronously when the sheet is built. Picking a coupon
 * opens CouponListActivity for result 1001. The host activity must pass the chosen id back through
 * setCouponId, which asks the server for the discount and redraws the amounts. Confirming hands
 * payWay and isPsw to the registered callback. This popup does not perform the payment itself.
 */
package com.dratetix.passenger.view.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.account.CouponListActivity;
import com.dratetix.passenger.activity.car.CostDetailsActivity;
import com.dratetix.passenger.activity.common.quickclick.DoubleClickHelper;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.OrderModel;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class PayPopup extends PopupWindow {

    private Context mContext;
    private View mMenuView;
    private RadioButton rb_wechart;
    private TextView tv_commit_pay;
    private TextView tv_total_free;
    private TextView tv_coupon_free;
    private TextView tv_discount_free;
    private TextView tv_free;
    private RelativeLayout rl_coupon;
    private TextView tv_free_details;
    private RadioGroup grs;
    private RadioButton rb_account_balance;
    /**
     * Holds the index of the checked child inside grs, not a view id. It stays 0 until the group
     * reports a change.
     */
    private int payWay = 0;//0 微信  1 余额
    private OrderModel orderModel;
    private String couponId;
    /**
     * Stays false until the balance request succeeds, so confirming before that reply reports no
     * passcode.
     */
    private boolean isPsw;

    public PayPopup(final Activity mContext,OrderModel orderModel) {
        super(mContext);
        this.mContext = mContext;
        this.orderModel = orderModel;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_pay, null);
        TextView tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_select_cancel);
        tv_free_details = (TextView) mMenuView.findViewById(R.id.tv_free_details);
        rb_wechart = (RadioButton) mMenuView.findViewById(R.id.rb_wechart);
        grs = (RadioGroup) mMenuView.findViewById(R.id.grs);
        rl_coupon = (RelativeLayout) mMenuView.findViewById(R.id.rl_coupon);
        tv_total_free = (TextView) mMenuView.findViewById(R.id.tv_total_free);
        tv_discount_free = (TextView) mMenuView.findViewById(R.id.tv_discount_free);
        tv_coupon_free = (TextView) mMenuView.findViewById(R.id.tv_coupon_free);
        tv_free = (TextView) mMenuView.findViewById(R.id.tv_free);
        rb_account_balance = (RadioButton) mMenuView.findViewById(R.id.rb_account_balance);
        tv_commit_pay = (TextView) mMenuView.findViewById(R.id.tv_commit_pay);
        // The reply arrives later, and only its success path fills the balance label and isPsw. A
        // failure leaves both unchanged.
        passengerGetBalance();
        setFreeData(orderModel.getDiscount());
        // Checked before the change listener is attached at the grs listener below, so this does
        // not touch payWay, which keeps its default 0.
        rb_wechart.setChecked(true);

        // 取消按钮
        tv_cancel.setOnClickListener(v -> dismiss());
        rl_coupon.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, CouponListActivity.class);
            Bundle bundle = new Bundle();
            // The key is spelled "OderId", and the receiving activity must read the same key.
            bundle.putString("OderId",orderModel.getOrderId());
            intent.putExtras(bundle);
            // The 1001 result is delivered to the host activity, not to this popup. Without a
            // later setCouponId call the coupon discount never updates.
            mContext.startActivityForResult(intent,1001);
        });

        tv_free_details.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, CostDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("OderId",orderModel.getOrderId());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        });

        grs.setOnCheckedChangeListener((group, checkedId) -> {
            //根据ID获取RadioButton的实例
            RadioButton rb= group.findViewById(checkedId);
            // indexOfChild counts every child of the group, so adding a non-radio view before the
            // buttons shifts the values the callback receives.
            payWay =  group.indexOfChild(rb);//0 微信  1 余额
        });

        DoubleClickHelper.click(tv_commit_pay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOrder();
            }
        });

        // 设置视图
        this.setContentView(this.mMenuView);
        // 设置弹出窗体的宽和高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x50000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }


    /**
     * Recomputes every amount label from the order amount minus the given discount. For example,
     * an amount of 25.5 with a discount of 5 shows the total "25.5元", the payable "20.50元" and the
     * coupon "-5.0元".
     */
    private void setFreeData(double discount){

        DecimalFormat decimalFormat=new DecimalFormat("0.00");
        // DecimalFormat "0.00" always gives two decimals, while the total and the coupon lines
        // below use plain double-to-text, such as "25.5".
        String realFree = decimalFormat.format(orderModel.getOrderAmount() - discount)+"元";
        tv_total_free.setText(orderModel.getOrderAmount()+"元");
        tv_discount_free.setText("0.0元");
        tv_commit_pay.setText("确认支付"+realFree);
        SpannableString ss = new SpannableString(realFree);
        // The span stops one character short of the end, so the trailing "元" keeps the default
        // style and only the number is styled.
        ss.setSpan(new TextAppearanceSpan(mContext, R.style.txt_color), 0, realFree.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_free.setText(ss, TextView.BufferType.SPANNABLE);
        // A discount of exactly 0 blanks the coupon line instead of showing "-0.0元".
        if(discount == 0){
            tv_coupon_free.setText("");
        }else{
            tv_coupon_free.setText("-"+discount+"元");
        }
    }

    private void passengerGetBalance(){
        new AccountImpl(mContext).passengerGetBalance("", new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {

                String money = "账号余额支付("+data.getBalance()+"元)";
                SpannableString ss = new SpannableString(money);
                // Index 6 is the opening parenthesis after the six-character prefix, so the styled
                // part is "(balance元)". For a balance of 12.0, that is "(12.0元)".
                ss.setSpan(new TextAppearanceSpan(mContext, R.style.txt_moeny), 6, money.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rb_account_balance.setText(ss, TextView.BufferType.SPANNABLE);
                // Only the value 1 counts as having a passcode, and any other value gives false.
                isPsw = data.getHasPasscode() == 1;
            }

            @Override
            public void onFailure(String errorEvent) {

            }
        });
    }

    /**
     * Sends couponId and orderId as a JSON object and, on success, redraws the amounts with the
     * discount the server returns. On failure the old amounts stay.
     */
    private void chooseCouponForMoney(){
        Map<String, String> params = new HashMap<>();
        params.put("couponId",couponId);
        params.put("orderId",orderModel.getOrderId());
        new AccountImpl(mContext).chooseCouponForMoney(JSON.toJSONString(params), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                setFreeData(data.getDiscount());
            }

            @Override
            public void onFailure(String errorEvent) {

            }
        });
    }

    /**
     * With no callback registered, tapping confirm does nothing and the sheet stays open.
     */
    private void payOrder(){
        if (onSelectCarCallBack != null) {
            onSelectCarCallBack.onSelectCallback(payWay,isPsw);
            dismiss();
        }
    }

    private onSelectCarCallBack onSelectCarCallBack;

    /**
     * Each call starts a new discount request, so calling twice quickly can let the replies arrive
     * in either order.
     */
    public void setCouponId( String couponId) {
        this.couponId = couponId;
        chooseCouponForMoney();
    }
    public void setOnSelectCarCallBack(final onSelectCarCallBack onSelectCarCallBack) {
        this.onSelectCarCallBack = onSelectCarCallBack;
    }

    /**
     * Receives the payWay index (0 or 1, as the field comment gives it) and whether the account
     * has a payment passcode.
     */
    public interface onSelectCarCallBack {
        public void onSelectCallback(int payWay,boolean isPsw);
    }


}
