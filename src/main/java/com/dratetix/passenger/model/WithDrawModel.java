/*
 * Gathers withdrawal data in one Serializable object: a binding flag and details for the ali and
 * wx accounts, a balance, a minimum cash-out amount and two TradeingModel lists. Every member is a
 * plain get/set pair.
 */
package com.dratetix.passenger.model;

import java.io.Serializable;
import java.util.List;

public class WithDrawModel implements Serializable {
	/**
	 * The binding flags are ints with no meaning enforced here. The account details beside each
	 * flag are set separately, so a flag and its details can disagree.
	 */
	private int aliBindingFlag;
	private String aliAccount;
	private String aliRealnameCash;

	private int wxBindingFlag;
	private String wxNicknameCash;
	private String wxOpenIdCash;
	private String wxPicCash;

	/**
	 * balance and minCashOut are independent doubles; nothing in this class compares the balance
	 * against the minimum.
	 */
	private double minCashOut;
	private double balance;

	/**
	 * Both lists are stored and returned by reference with no copy, so a caller's changes show
	 * through. They are null, not empty, until set.
	 */
	private List<TradeingModel> rechargeList;
	private List<TradeingModel> cashOutList;

	public List<TradeingModel> getCashOutList() {
		return cashOutList;
	}

	public void setCashOutList(List<TradeingModel> cashOutList) {
		this.cashOutList = cashOutList;
	}

	public List<TradeingModel> getRechargeList() {
		return rechargeList;
	}

	public void setRechargeList(List<TradeingModel> rechargeList) {
		this.rechargeList = rechargeList;
	}

	public String getAliAccount() {
		return aliAccount;
	}

	public void setAliAccount(String aliAccount) {
		this.aliAccount = aliAccount;
	}

	public int getAliBindingFlag() {
		return aliBindingFlag;
	}

	public void setAliBindingFlag(int aliBindingFlag) {
		this.aliBindingFlag = aliBindingFlag;
	}

	public String getAliRealnameCash() {
		return aliRealnameCash;
	}

	public void setAliRealnameCash(String aliRealnameCash) {
		this.aliRealnameCash = aliRealnameCash;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public double getMinCashOut() {
		return minCashOut;
	}

	public void setMinCashOut(double minCashOut) {
		this.minCashOut = minCashOut;
	}

	public int getWxBindingFlag() {
		return wxBindingFlag;
	}

	public void setWxBindingFlag(int wxBindingFlag) {
		this.wxBindingFlag = wxBindingFlag;
	}

	public String getWxNicknameCash() {
		return wxNicknameCash;
	}

	public void setWxNicknameCash(String wxNicknameCash) {
		this.wxNicknameCash = wxNicknameCash;
	}

	public String getWxOpenIdCash() {
		return wxOpenIdCash;
	}

	public void setWxOpenIdCash(String wxOpenIdCash) {
		this.wxOpenIdCash = wxOpenIdCash;
	}

	public String getWxPicCash() {
		return wxPicCash;
	}

	public void setWxPicCash(String wxPicCash) {
		this.wxPicCash = wxPicCash;
	}
}
