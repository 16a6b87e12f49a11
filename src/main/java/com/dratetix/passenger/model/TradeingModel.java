/*
 * Serializable holder for one recharge or cash-out record, with every field kept as a display
 * string.
 */
package com.dratetix.passenger.model;

import java.io.Serializable;

/**
 * 充值 / 提现记录 (WithDrawModel rechargeList, cashOutList).
 */
public class TradeingModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String timeStr;
    private String payWayStr;
    /**
     * money is text, not a number, so it is shown as received and cannot be summed without
     * parsing.
     */
    private String money;
    /**
     * timeStr and cashOutTimeStr are separate fields that the class does not link, and either may
     * be null.
     */
    private String cashOutTimeStr;
    private String statusStr;

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public String getPayWayStr() {
        return payWayStr;
    }

    public void setPayWayStr(String payWayStr) {
        this.payWayStr = payWayStr;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCashOutTimeStr() {
        return cashOutTimeStr;
    }

    public void setCashOutTimeStr(String cashOutTimeStr) {
        this.cashOutTimeStr = cashOutTimeStr;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }
}
