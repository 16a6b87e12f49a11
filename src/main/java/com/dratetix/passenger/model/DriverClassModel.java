/*
 * Describes one driver's trip offer and its order. This covers route points and station addresses,
 * areas as point lists, seat counts and seat choices, prices and fees, car and driver details,
 * status values and estimates. It is a plain mutable holder: every getter and setter stores or
 * returns its value unchanged, with no validation and no link between related fields. Several
 * values come in pairs of a numeric code and a display string, and callers must set both to keep
 * them matching. Instances are Serializable, so every field, including nested lists, must hold
 * serializable values when the object is written.
 */
package com.dratetix.passenger.model;

import java.io.Serializable;
import java.util.List;

public class DriverClassModel implements Serializable {
    private String carPic;
    private String driverClassId;
    private String startPointStr;
    private String endPointStr;
    /**
     * price is a double, as are pickupAmount, sendAmount and allSeatPrice. Binary doubles cannot
     * hold most decimal amounts exactly; for example, 0.1 + 0.2 gives 0.30000000000000004, so sums
     * of these values can show long fractions unless they are rounded.
     */
    private double price;
    /**
     * useableSeat, useableSeatNum and the useableSeats list are three separate fields. No code
     * here derives one from another, so changing one leaves the others as they were.
     */
    private int useableSeat;
    private String userHeader;
    private String nickname;
    private float evaluation;
    private String carPlateNumber;
    private String carColor;
    private String carBrandName;
    private String startCityName;
    private String endCityName;
    private String orderTimeStr;
    private String startAddress;
    private String endAddress;
    /**
     * poolingOrderStatus is the numeric status and orderStatusStr is its text. The two are set
     * independently.
     */
    private int poolingOrderStatus;
    private String orderStatusStr;//订单状态
    private String startStationAddress;
    private String endStationAddress;
    private int chooseStartAddressFlag;//是否选择起点途径地点
    private int chooseEndAddressFlag;//是否选择终点途径地点
    private String transportTypeStr;//运输类型
    /**
     * These station coordinates are stored as lists of Double rather than LatLng. The element
     * order is therefore fixed by whoever fills them, and this class does not check the list size.
     */
    private List<Double> startStationLocation;
    private List<Double> endStationLocation;
    /**
     * This field holds one list of points, while startAreaListList further down holds several, one
     * inner list per area. Both exist side by side and neither is built from the other.
     */
    private List<LatLng> startAreaLocationList;
    private List<LatLng> endAreaLocationList;
    private int poolingType;//拼车类型
    private List<String> useableSeats;
    private int useableSeatNum;
    private int chooseSeatType;//选座类型
    private List<String> noteList;
    private String startTimeStr;
    private String expHour;
    private String note;
    private String orderId;
    private double pickupAmount; //接单费用
    private int carSeat; //总的座位
    /**
     * allSeatPrice has package access rather than private, so classes in this package can read or
     * write it directly as well as through its accessors.
     */
    double allSeatPrice; //整车价格
    private String orderCount;

    public String getCarPic() {
        return carPic;
    }

    public void setCarPic(String carPic) {
        this.carPic = carPic;
    }

    /**
     * Each inner list holds one area's points. An empty outer list means no areas, and null means
     * the field was never set.
     */
    private List<List<LatLng>> startAreaListList; //起点经纬度集合
     private List<List<LatLng>> endAreaListList;  //终点经纬度集合
     /**
      * changePoolingType sits next to poolingType with no link between them, so setting one leaves
      * the other unchanged.
      */
     private int changePoolingType;

    public String getStartCityName() {
        return startCityName;
    }

    public void setStartCityName(String startCityName) {
        this.startCityName = startCityName;
    }

    public String getEndCityName() {
        return endCityName;
    }

    public void setEndCityName(String endCityName) {
        this.endCityName = endCityName;
    }

    public String getOrderTimeStr() {
        return orderTimeStr;
    }

    public void setOrderTimeStr(String orderTimeStr) {
        this.orderTimeStr = orderTimeStr;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public int getPoolingOrderStatus() {
        return poolingOrderStatus;
    }

    public void setPoolingOrderStatus(int poolingOrderStatus) {
        this.poolingOrderStatus = poolingOrderStatus;
    }

    public String getOrderStatusStr() {
        return orderStatusStr;
    }

    public void setOrderStatusStr(String orderStatusStr) {
        this.orderStatusStr = orderStatusStr;
    }

    public String getStartStationAddress() {
        return startStationAddress;
    }

    public void setStartStationAddress(String startStationAddress) {
        this.startStationAddress = startStationAddress;
    }

    public String getEndStationAddress() {
        return endStationAddress;
    }

    public void setEndStationAddress(String endStationAddress) {
        this.endStationAddress = endStationAddress;
    }

    public String getTransportTypeStr() {
        return transportTypeStr;
    }

    public void setTransportTypeStr(String transportTypeStr) {
        this.transportTypeStr = transportTypeStr;
    }

    public int getChooseStartAddressFlag() {
        return chooseStartAddressFlag;
    }

    public void setChooseStartAddressFlag(int chooseStartAddressFlag) {
        this.chooseStartAddressFlag = chooseStartAddressFlag;
    }

    public int getChooseEndAddressFlag() {
        return chooseEndAddressFlag;
    }

    public void setChooseEndAddressFlag(int chooseEndAddressFlag) {
        this.chooseEndAddressFlag = chooseEndAddressFlag;
    }

    public List<Double> getStartStationLocation() {
        return startStationLocation;
    }

    public void setStartStationLocation(List<Double> startStationLocation) {
        this.startStationLocation = startStationLocation;
    }

    public List<Double> getEndStationLocation() {
        return endStationLocation;
    }

    public void setEndStationLocation(List<Double> endStationLocation) {
        this.endStationLocation = endStationLocation;
    }

    public List<LatLng> getStartAreaLocationList() {
        return startAreaLocationList;
    }

    public void setStartAreaLocationList(List<LatLng> startAreaLocationList) {
        this.startAreaLocationList = startAreaLocationList;
    }

    public List<LatLng> getEndAreaLocationList() {
        return endAreaLocationList;
    }

    public void setEndAreaLocationList(List<LatLng> endAreaLocationList) {
        this.endAreaLocationList = endAreaLocationList;
    }

    public int getUseableSeatNum() {
        return useableSeatNum;
    }

    public void setUseableSeatNum(int useableSeatNum) {
        this.useableSeatNum = useableSeatNum;
    }

    public int getCarSeat() {
        return carSeat;
    }

    public void setCarSeat(int carSeat) {
        this.carSeat = carSeat;
    }

    /**
     * Returns the stored list itself, so callers that edit it change the seats this model reports.
     */
    public List<String> getUseableSeats() {
        return useableSeats;
    }

    public void setUseableSeats(List<String> useableSeats) {
        this.useableSeats = useableSeats;
    }

    public int getPoolingType() {
        return poolingType;
    }

    public void setPoolingType(int poolingType) {
        this.poolingType = poolingType;
    }

    public int getChooseSeatType() {
        return chooseSeatType;
    }

    public void setChooseSeatType(int chooseSeatType) {
        this.chooseSeatType = chooseSeatType;
    }

    public List<String> getNoteList() {
        return noteList;
    }

    public void setNoteList(List<String> noteList) {
        this.noteList = noteList;
    }

    public void setDriverClassId(String driverClassId) {
        this.driverClassId = driverClassId;
    }

    public String getDriverClassId() {
        return driverClassId;
    }

    public void setStartPointStr(String startPointStr) {
        this.startPointStr = startPointStr;
    }

    public String getStartPointStr() {
        return startPointStr;
    }

    public void setEndPointStr(String endPointStr) {
        this.endPointStr = endPointStr;
    }

    public String getEndPointStr() {
        return endPointStr;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    public void setUseableSeat(int useableSeat) {
        this.useableSeat = useableSeat;
    }

    public int getUseableSeat() {
        return useableSeat;
    }

    public void setUserHeader(String userHeader) {
        this.userHeader = userHeader;
    }

    public String getUserHeader() {
        return userHeader;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setEvaluation(float evaluation) {
        this.evaluation = evaluation;
    }

    public float getEvaluation() {
        return evaluation;
    }

    public void setCarPlateNumber(String carPlateNumber) {
        this.carPlateNumber = carPlateNumber;
    }

    public String getCarPlateNumber() {
        return carPlateNumber;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarBrandName(String carBrandName) {
        this.carBrandName = carBrandName;
    }

    public String getCarBrandName() {
        return carBrandName;
    }

    public void setStartTimeStr(String startTimeStr) {
        this.startTimeStr = startTimeStr;
    }

    public String getStartTimeStr() {
        return startTimeStr;
    }

    public void setExpHour(String expHour) {
        this.expHour = expHour;
    }

    public String getExpHour() {
        return expHour;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public double getAllSeatPrice() {
        return allSeatPrice;
    }

    public void setAllSeatPrice(double allSeatPrice) {
        this.allSeatPrice = allSeatPrice;
    }

    public List<List<LatLng>> getStartAreaListList() {
        return startAreaListList;
    }

    public void setStartAreaListList(List<List<LatLng>> startAreaListList) {
        this.startAreaListList = startAreaListList;
    }

    public List<List<LatLng>> getEndAreaListList() {
        return endAreaListList;
    }

    public void setEndAreaListList(List<List<LatLng>> endAreaListList) {
        this.endAreaListList = endAreaListList;
    }

    public int getChangePoolingType() {
        return changePoolingType;
    }

    public void setChangePoolingType(int changePoolingType) {
        this.changePoolingType = changePoolingType;
    }

    public double getPickupAmount() {
        return pickupAmount;
    }

    public void setPickupAmount(double pickupAmount) {
        this.pickupAmount = pickupAmount;
    }

    /**
     * This field is declared among the accessors. Its position has no effect on behaviour, but
     * default serialization and its computed identifier still depend on the set of fields.
     */
    private  double sendAmount; //送单费用

    public double getSendAmount() {
        return sendAmount;
    }

    public void setSendAmount(double sendAmount) {
        this.sendAmount = sendAmount;
    }

    /**
     * transportType is the numeric form that pairs with transportTypeStr above. The two are stored
     * separately.
     */
    private int transportType;

    public int getTransportType() {
        return transportType;
    }

    public void setTransportType(int transportType) {
        this.transportType = transportType;
    }

    public String getExpKilo() {
        return expKilo;
    }

    public void setExpKilo(String expKilo) {
        this.expKilo = expKilo;
    }

    public String getExpMinute() {
        return expMinute;
    }

    public void setExpMinute(String expMinute) {
        this.expMinute = expMinute;
    }

    /**
     * expKilo and expMinute are strings here, while InterLineModel keeps the same-named values as
     * floats. Moving a value between the two models needs an explicit conversion.
     */
    private String expKilo;
    private String expMinute;

    /**
     * orderCount is a String rather than a number, so counting or comparing it needs parsing
     * first.
     */
    public String getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(String orderCount) {
        this.orderCount = orderCount;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
