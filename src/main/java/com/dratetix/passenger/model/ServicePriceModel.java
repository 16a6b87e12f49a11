/*
 * Describes one priced service item: its int code, name, price text, billing rule id, picture and
 * maximum discount text. All members are plain get/set pairs without checks.
 */
package com.dratetix.passenger.model;

/**
 * 服务价目实体
 */
public class ServicePriceModel {
	/**
	 * The project code is a primitive int, so an unset value is 0; the other fields are null until
	 * set.
	 */
	private int serviceProject;
	private String serviceProjectName;
	/**
	 * Price and discount are kept as display strings; nothing here parses them into numbers.
	 */
	private String priceStr;
	private String billingRuleId;
	private String serviceProjectPic;  //服务项目图片
	private String maxDiscountStr;  //最大折扣

	public int getServiceProject() {
		return serviceProject;
	}

	public void setServiceProject(int serviceProject) {
		this.serviceProject = serviceProject;
	}

	public String getServiceProjectName() {
		return serviceProjectName;
	}

	public void setServiceProjectName(String serviceProjectName) {
		this.serviceProjectName = serviceProjectName;
	}

	public String getPriceStr() {
		return priceStr;
	}

	public void setPriceStr(String priceStr) {
		this.priceStr = priceStr;
	}

	public String getBillingRuleId() {
		return billingRuleId;
	}

	public void setBillingRuleId(String billingRuleId) {
		this.billingRuleId = billingRuleId;
	}

	public String getServiceProjectPic() {
		return serviceProjectPic;
	}

	public void setServiceProjectPic(String serviceProjectPic) {
		this.serviceProjectPic = serviceProjectPic;
	}

	public String getMaxDiscountStr() {
		return maxDiscountStr;
	}

	public void setMaxDiscountStr(String maxDiscountStr) {
		this.maxDiscountStr = maxDiscountStr;
	}
}
