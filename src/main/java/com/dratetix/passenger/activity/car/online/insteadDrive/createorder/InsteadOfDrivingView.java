/*
 * Order panel for CarType.DAIJIA orders, built on OrderFromToView. It adds a price line, a coupon
 * note, a passenger field and a confirm button to the shared pickup/drop-off views. It forwards
 * every action to an InsteadOfDrivingCallback that the host sets, and an action with no callback
 * set does nothing. The displayed price and the cost-detail action both come from the first entry
 * passed to setServicePriceDetails.
 */
package com.dratetix.passenger.activity.car.online.insteadDrive.createorder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dratetix.passenger.R;
import com.dratetix.passenger.enums.CarType;
import com.dratetix.passenger.model.ServicePriceModel;

import java.util.List;

public class InsteadOfDrivingView extends OrderFromToView implements View.OnClickListener {

    private TextView tv_instead_drive;
    private TextView tv_expense_details;//费用明细
    private TextView tv_spend;//全程约
    private TextView tv_sure_order;
    private TextView tv_coupon_deduction_price;//优惠卷减免金额

    private List<ServicePriceModel> servicePriceDetails;

    private LinearLayout ll_price;

    public InsteadOfDrivingView(Context context) {
        super(context);
    }

    public InsteadOfDrivingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsteadOfDrivingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void eventListener() {
        tv_expense_details.setOnClickListener(this);
        tv_instead_drive.setOnClickListener(this);
        tv_sure_order.setOnClickListener(this);
    }

    @Override
    protected void initMyView() {
        tv_spend = (TextView) findViewById(R.id.tv_spend);
        tv_expense_details = (TextView) findViewById(R.id.tv_expense_details);
        tv_instead_drive = (TextView) findViewById(R.id.tv_instead_drive);
        tv_sure_order = (TextView) findViewById(R.id.tv_sure_order);
        tv_coupon_deduction_price= (TextView) findViewById(R.id.tv_coupon_deduction_price);
        ll_price= (LinearLayout) findViewById(R.id.ll_price);
    }

    @Override
    protected void setData() {
    }

    /**
     * The list is kept for the cost-detail click. Only element 0 is read here, and a null or empty
     * list hides the whole price row.
     */
    public void setServicePriceDetails(List<ServicePriceModel> servicePriceDetails) {
        this.servicePriceDetails = servicePriceDetails;
        if (servicePriceDetails != null && servicePriceDetails.size()>0) {
            String priceStr = servicePriceDetails.get(0).getPriceStr();
            String maxDiscountStr = servicePriceDetails.get(0).getMaxDiscountStr();
            // The price is shown only if the text is non-empty and contains both "元" and "预". The
            // substring drops the first two characters and the last one, so "预估35元" is shown as
            // "35".
            if (!TextUtils.isEmpty(priceStr)&&priceStr.contains("元")&&priceStr.contains("预")) {
                ll_price.setVisibility(View.VISIBLE);
                setSpendVal(priceStr.substring(2, priceStr.length() - 1));
                // A non-empty discount text X is shown as "(X)". Otherwise the coupon view is
                // hidden, so no text from an earlier call stays visible.
                if (!TextUtils.isEmpty(maxDiscountStr)){
                    tv_coupon_deduction_price.setVisibility(View.VISIBLE);
                    setCouponDeductionPriceVal("("+maxDiscountStr+")");
                }else if (TextUtils.isEmpty(maxDiscountStr)){
                    tv_coupon_deduction_price.setVisibility(View.GONE);
                }
            }else {
                ll_price.setVisibility(View.GONE);
            }
        }else {
            ll_price.setVisibility(View.GONE);
        }
    }


    @Override
    protected void clickStartAddress() {

    }

    @Override
    protected void clickEndAddress() {

    }

    @Override
    protected void clickLocation(AMapLocation aMapLocation, boolean searchAddress) {
        if (insteadOfDrivingCallback != null) {
            insteadOfDrivingCallback.clickLocation(aMapLocation, searchAddress);
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.layout_instead_of_driving;
    }
    public void setSpendVal(String spendVal) {
        tv_spend.setText(spendVal);
    }

    public void setCouponDeductionPriceVal(String couponDeductionPrice) {
        tv_coupon_deduction_price.setText(couponDeductionPrice);
    }

    @Override
    public void onClick(View v) {
        // The superclass handles the address and location views first. The checks below only match
        // this panel's own views.
        super.onClick(v);
        if (v == tv_expense_details) {
            if (insteadOfDrivingCallback != null) {
                // The detail callback fires only after a non-empty price list has been set, and it
                // receives the same first element used for the price line.
                if(servicePriceDetails!=null&&servicePriceDetails.size()>0) {
                    insteadOfDrivingCallback.onCostDetailClick(servicePriceDetails.get(0));
                }
            }

        }else if (v == tv_instead_drive) {
            if (insteadOfDrivingCallback != null) {
                // Passes the English name of CarType.DAIJIA so the host knows which order type is
                // selecting a passenger.
                insteadOfDrivingCallback.toSelectPassenger(CarType.DAIJIA.getNameEn());
            }
        }else if (v == tv_sure_order) {
            if (insteadOfDrivingCallback != null) {
                insteadOfDrivingCallback.toCreateOrder();
            }
        }
    }

    private InsteadOfDrivingCallback insteadOfDrivingCallback;

    public void setInsteadOfDrivingCallback(InsteadOfDrivingCallback insteadOfDrivingCallback) {
        this.insteadOfDrivingCallback = insteadOfDrivingCallback;
    }

    /**
     * The phone number is written into the same view that opens passenger selection when tapped.
     */
    public void setPassengerPhone(String passengerPhone) {
        tv_instead_drive.setText(passengerPhone);
    }

    public interface InsteadOfDrivingCallback {

        void clickLocation(AMapLocation mLocation, boolean searchAddress);

        void toSelectPassenger(String carType);

        void onCostDetailClick(ServicePriceModel servicePriceModel);

        void toCreateOrder();
    }
}
