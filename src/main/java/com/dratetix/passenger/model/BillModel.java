/*
 * Holder for one wallet ledger line: type text, time text and a signed amount.
 */
package com.dratetix.passenger.model;

/**
 * 钱包流水 (billList); money above 0 is income.
 */
public class BillModel {
    private String typeStr;
    private String timeStr;
    /**
     * Primitive double, so an unset amount reads as 0, which the above-0 rule counts as not
     * income.
     */
    private double money;

    public String getTypeStr() {
        return typeStr;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
