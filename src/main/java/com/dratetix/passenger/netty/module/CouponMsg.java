/*
 * Message with a coupon's amount, unit and discount label, all held as text; its only constructor
 * sets the type, so each new instance is already marked GET_COUPON.
 */
package com.dratetix.passenger.netty.module;

/**
 * A coupon handed to the passenger (GET_COUPON): value, unit and kind, shown by CouponDialog.
 */
public class CouponMsg extends BaseMsg {
    /**
     * The amount is kept as text, not parsed here; it is meant to be shown next to unit.
     */
    private String data;
    private String unit;
    private String discountTypeStr;

    public CouponMsg() {
        super();
        this.setType(MsgType.GET_COUPON);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDiscountTypeStr() {
        return discountTypeStr;
    }

    public void setDiscountTypeStr(String discountTypeStr) {
        this.discountTypeStr = discountTypeStr;
    }
}
