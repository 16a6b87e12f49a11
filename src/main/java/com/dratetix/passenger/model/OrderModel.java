/*
 * Flat holder for one order's data: ids for the order, driver and passenger, and status codes with
 * their display strings. It also holds amounts, start and end addresses with coordinate lists, car
 * details, flags and several time strings. Every member is a get/set pair with no validation and
 * no derived value. Any consistency between a code and its matching string, or between the
 * amounts, is kept by whoever fills the object. Primitive fields read as 0 and object fields as
 * null until set.
 */
package com.dratetix.passenger.model;

import java.util.List;

/**
 * 订单类
 */
public class OrderModel {
	private String orderId;
	/**
	 * orderStatus is a raw int, and orderStatusStr is a separate field; setting one never updates
	 * the other.
	 */
	private int    orderStatus;
	/**
	 * payAmount, discount and orderAmount are independent doubles. Nothing here computes one from
	 * the others, so a caller cannot assume that payAmount equals orderAmount minus discount.
	 */
	private double payAmount;
	private String startAddress;
	/**
	 * The coordinate list is stored by reference, so a caller's later change to that list shows up
	 * in this order. The same holds for endLocation. Neither the length nor the element order is
	 * checked.
	 */
	private List<Double> startLocation;
	private String endAddress;
	private List<Double> endLocation;
	private String serviceProjectName;
	private String serviceProjectNo;
	private String serviceType;
	private String driverId;
	private String passengerId;
	private String userHeader;
	private String nickname;

	private String carPlateNumber;
	private String carBrandName;
	private String carColor;

	/**
	 * This is a plain stored count that does not tick down by itself, so it only holds as of the
	 * moment it was set.
	 */
	private long   autoCancelSecond; //距离自动取消时间

	private double discount;
	private double orderAmount;

	/**
	 * These three ints have no range checks. An unset value reads as 0, which cannot be told apart
	 * from an explicit 0.
	 */
	private int poolingOrderStatus;
	private int driverCreateOrderFlag;
	private int orderCount;

	private String orderStatusStr;

	/**
	 * check1 to check3 and checkMessage are set independently; nothing here links the message to
	 * any of the three ints.
	 */
	private int check1;
	private int check2;
	private int check3;
	private String checkMessage;

	private String orderServiceProjectStr;
	/**
	 * canPay is an int rather than a boolean, so any int can be stored, not just 0 or 1.
	 */
	private int canPay;

	private int substitutionFlag;
	private String phone;
	private String createTargetStr;
	/**
	 * createTarget and createTargetStr are set separately; the string is never derived from the
	 * int.
	 */
	private int createTarget;
	private String dabiaoStr;

	/**
	 * evaluation is a float, unlike the double amounts, so it keeps about seven significant
	 * digits.
	 */
	private float evaluation;

	/**
	 * Both time fields are raw strings. updateTimeList is a single String, so any list structure
	 * lives inside the text.
	 */
	private String orderTimeStr;
	private String updateTimeList;

	/**
	 * virtualNumberFlag is a String, unlike the int flags above, so it reads as null rather than 0
	 * when unset.
	 */
	private String virtualNumberFlag;

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(double orderAmount) {
		this.orderAmount = orderAmount;
	}

	public long getAutoCancelSecond() {
		return autoCancelSecond;
	}

	public void setAutoCancelSecond(long autoCancelSecond) {
		this.autoCancelSecond = autoCancelSecond;
	}

	public String getOrderServiceProjectStr() {
		return orderServiceProjectStr;
	}

	public void setOrderServiceProjectStr(String orderServiceProjectStr) {
		this.orderServiceProjectStr = orderServiceProjectStr;
	}

	public String getOrderStatusStr() {
		return orderStatusStr;
	}

	public void setOrderStatusStr(String orderStatusStr) {
		this.orderStatusStr = orderStatusStr;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public int getPoolingOrderStatus() {
		return poolingOrderStatus;
	}

	public void setPoolingOrderStatus(int poolingOrderStatus) {
		this.poolingOrderStatus = poolingOrderStatus;
	}

	public int getDriverCreateOrderFlag() {
		return driverCreateOrderFlag;
	}

	public void setDriverCreateOrderFlag(int driverCreateOrderFlag) {
		this.driverCreateOrderFlag = driverCreateOrderFlag;
	}

	public int getCheck1() {
		return check1;
	}

	public void setCheck1(int check1) {
		this.check1 = check1;
	}

	public int getCheck2() {
		return check2;
	}

	public void setCheck2(int check2) {
		this.check2 = check2;
	}

	public int getCheck3() {
		return check3;
	}

	public void setCheck3(int check3) {
		this.check3 = check3;
	}

	public String getCheckMessage() {
		return checkMessage;
	}

	public void setCheckMessage(String checkMessage) {
		this.checkMessage = checkMessage;
	}

	public int getCanPay() {
		return canPay;
	}

	public void setCanPay(int canPay) {
		this.canPay = canPay;
	}

	public String getCarColor() {
		return carColor;
	}

	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getServiceProjectNo() {
		return serviceProjectNo;
	}

	public void setServiceProjectNo(String serviceProjectNo) {
		this.serviceProjectNo = serviceProjectNo;
	}

	public String getServiceProjectName() {
		return serviceProjectName;
	}

	public void setServiceProjectName(String serviceProjectName) {
		this.serviceProjectName = serviceProjectName;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	/**
	 * This returns the stored list itself, not a copy.
	 */
	public List<Double> getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(List<Double> startLocation) {
		this.startLocation = startLocation;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public List<Double> getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(List<Double> endLocation) {
		this.endLocation = endLocation;
	}

	public String getPassengerId() {
		return passengerId;
	}

	public void setPassengerId(String passengerId) {
		this.passengerId = passengerId;
	}

	public double getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(double payAmount) {
		this.payAmount = payAmount;
	}

	public String getUserHeader() {
		return userHeader;
	}

	public void setUserHeader(String userHeader) {
		this.userHeader = userHeader;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSubstitutionFlag() {
		return substitutionFlag;
	}

	public void setSubstitutionFlag(int substitutionFlag) {
		this.substitutionFlag = substitutionFlag;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCreateTargetStr() {
		return createTargetStr;
	}

	public void setCreateTargetStr(String createTargetStr) {
		this.createTargetStr = createTargetStr;
	}

	public int getCreateTarget() {
		return createTarget;
	}

	public void setCreateTarget(int createTarget) {
		this.createTarget = createTarget;
	}

	public String getDabiaoStr() {
		return dabiaoStr;
	}

	public void setDabiaoStr(String dabiaoStr) {
		this.dabiaoStr = dabiaoStr;
	}

	public float getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(float evaluation) {
		this.evaluation = evaluation;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public String getCarPlateNumber() {
		return carPlateNumber;
	}

	public void setCarPlateNumber(String carPlateNumber) {
		this.carPlateNumber = carPlateNumber;
	}

	public String getCarBrandName() {
		return carBrandName;
	}

	public void setCarBrandName(String carBrandName) {
		this.carBrandName = carBrandName;
	}

	public String getOrderTimeStr() {
		return orderTimeStr;
	}

	public void setOrderTimeStr(String orderTimeStr) {
		this.orderTimeStr = orderTimeStr;
	}

	public String getUpdateTimeList() {
		return updateTimeList;
	}

	public void setUpdateTimeList(String updateTimeList) {
		this.updateTimeList = updateTimeList;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getVirtualNumberFlag() {
		return virtualNumberFlag;
	}

	public void setVirtualNumberFlag(String virtualNumberFlag) {
		this.virtualNumberFlag = virtualNumberFlag;
	}
}
