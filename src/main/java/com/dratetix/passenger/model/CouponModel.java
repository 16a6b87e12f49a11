/*
 * Holder for one coupon: id, type, a value text whose unit depends on type, service and rule
 * texts, start and end texts, and a count.
 */
package com.dratetix.passenger.model;

/**
 * 优惠券 (couponList); type 2 = discount (data in 折), else cash (data in 元).
 */
public class CouponModel {
    private String id;
    /**
     * Primitive int, so a missing type reads as 0 and falls in the non-2, cash, case.
     */
    private int type;
    /**
     * The value is kept as text, for example "8.5" under type 2 or "10" otherwise; it is not
     * parsed here.
     */
    private String data;
    private String serviceTypeStr;
    private String rule1Str;
    /**
     * The validity bounds are free text and are not compared as dates here.
     */
    private String start;
    private String end;
    /**
     * Primitive count that reads 0 when unset.
     */
    private int estimatedCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getServiceTypeStr() {
        return serviceTypeStr;
    }

    public void setServiceTypeStr(String serviceTypeStr) {
        this.serviceTypeStr = serviceTypeStr;
    }

    public String getRule1Str() {
        return rule1Str;
    }

    public void setRule1Str(String rule1Str) {
        this.rule1Str = rule1Str;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getEstimatedCount() {
        return estimatedCount;
    }

    public void setEstimatedCount(int estimatedCount) {
        this.estimatedCount = estimatedCount;
    }
}
