/*
 * Holds one cost entry as a money string and a note; both start null and are set without any
 * checks.
 */
package com.dratetix.passenger.model;

/**
 * 订单费用序列
 */
public class KeyValueModel {
	private String costMoneyStr;
	private String costNote;

	public String getCostMoneyStr() {
		return costMoneyStr;
	}

	public void setCostMoneyStr(String costMoneyStr) {
		this.costMoneyStr = costMoneyStr;
	}

	public String getCostNote() {
		return costNote;
	}

	public void setCostNote(String costNote) {
		this.costNote = costNote;
	}
}
