/*
 * Groups recharge data: a charge string, the int codes needPay and payWay, and a nested
 * WXRechargeModel held by reference. No field is validated, and mapWX stays null until setMapWX is
 * called.
 */
package com.dratetix.passenger.model;

/**
 * 充值实体
 */
public class RechargeModel {
	private String charge;
	private int    needPay;
	private int    payWay;
	private WXRechargeModel mapWX;

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public int getNeedPay() {
		return needPay;
	}

	public void setNeedPay(int needPay) {
		this.needPay = needPay;
	}

	public int getPayWay() {
		return payWay;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public WXRechargeModel getMapWX() {
		return mapWX;
	}

	public void setMapWX(WXRechargeModel mapWX) {
		this.mapWX = mapWX;
	}
}
