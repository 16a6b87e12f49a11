/*
 * Carries the cost breakdown of one order as mutable fields: billing rule, cost lines, date,
 * amounts, payment way and service texts. Amounts are kept as strings, so no arithmetic or
 * rounding happens here and each value is shown exactly as it was set. It is Serializable with
 * default field-based serialization, so the field set is part of its stored form.
 */
package com.dratetix.passenger.model;

import java.io.Serializable;
import java.util.List;

public class CostModel implements Serializable{
    private String billingRuleId;
    /**
     * Each entry is one already-formatted cost line. The list is null until it is set.
     */
    private List<String> costListList;
    private String dateStr;
    private String discountAmount;
    private int expFlag;
    private String orderAmount;
    private String papWayStr;
    private String payAmount;
    private String serviceStr;
    private String serviceStr2;
    private String serviceProject;

    public String getServiceProject() {
        return serviceProject;
    }

    public void setServiceProject(String serviceProject) {
        this.serviceProject = serviceProject;
    }

    public String getBillingRuleId() {
        return billingRuleId;
    }

    public void setBillingRuleId(String billingRuleId) {
        this.billingRuleId = billingRuleId;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller that adds or removes lines
     * changes this model.
     */
    public List<String> getCostListList() {
        return costListList;
    }

    public void setCostListList(List<String> costListList) {
        this.costListList = costListList;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    /**
     * Returns 0 when never set, since an int field has no other default.
     */
    public int getExpFlag() {
        return expFlag;
    }

    public void setExpFlag(int expFlag) {
        this.expFlag = expFlag;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getPapWayStr() {
        return papWayStr;
    }

    public void setPapWayStr(String papWayStr) {
        this.papWayStr = papWayStr;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getServiceStr() {
        return serviceStr;
    }

    public void setServiceStr(String serviceStr) {
        this.serviceStr = serviceStr;
    }

    public String getServiceStr2() {
        return serviceStr2;
    }

    public void setServiceStr2(String serviceStr2) {
        this.serviceStr2 = serviceStr2;
    }
}
