/*
 * Describes one intercity line offer: base and per-car-size prices, pickup and drop-off fees and
 * points, time range, estimates, pictures and discount text. It is a plain Serializable holder
 * whose accessors store and return values unchanged. Choosing between the base, five-seat and
 * seven-seat figures is left to callers. Prices and fees are floats, which hold only about seven
 * significant digits.
 */
package com.dratetix.passenger.model;

import java.io.Serializable;

public class InterLineModel implements Serializable {
    private String lineId;
    /**
     * minPrice is stored alongside price and the seat-specific prices. Nothing here checks that it
     * really is the lowest of them.
     */
    private float minPrice;
    private float price;
    /**
     * Each car size has its own price, pickup amount and send amount. This gives parallel groups
     * of fields that are set and read independently of one another.
     */
    private float priceForFiveSeats;
    private float priceForSevenSeats;
    private String pickupAddress;
    /**
     * The pickup coordinates are doubles, while the send coordinates further down are floats.
     */
    private double pickupLocationLat;
    private double pickupLocationLon;
    private float pickUpAmount;    //接送单价
    private float pickUpAmountForFiveSeats; //5座接送单
    private float pickUpAmountForSevenSeats;//7座接送单
    /**
     * poolingType is a String here, whereas DriverClassModel keeps poolingType as an int. Passing
     * the value between the two needs parsing or formatting.
     */
    private String poolingType;
    /**
     * timeRange is a plain int with no bounds check, and it reads 0 until set.
     */
    private int timeRange; //时间区间
    private float sendAmount;
    private float sendAmountForFiveSeats; //5座送单
    private float sendAmountForSevenSeats;//7座送单
    /**
     * A float keeps about seven significant digits. Near longitude 116 one float step is about
     * 0.0000076 degrees, so a value such as 116.397128 no longer keeps its sixth decimal place
     * exactly.
     */
    private float sendLocationLat;
    private float sendLocationLon;
    private String sendAddress;
    /**
     * These estimates are floats here but strings in DriverClassModel.
     */
    private float expKilo;
    private float expMinute;
    private String picForFiveSeats;
    private String picForSevenSeats;
    private String lineName;
    /**
     * maxDiscountStr is display text only; this class derives no numeric discount from it.
     */
    private String maxDiscountStr;

    public float getExpKilo() {
        return expKilo;
    }

    public void setExpKilo(float expKilo) {
        this.expKilo = expKilo;
    }

    public float getExpMinute() {
        return expMinute;
    }

    public void setExpMinute(float expMinute) {
        this.expMinute = expMinute;
    }

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public float getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(float minPrice) {
        this.minPrice = minPrice;
    }

    public float getPickUpAmount() {
        return pickUpAmount;
    }

    public void setPickUpAmount(float pickUpAmount) {
        this.pickUpAmount = pickUpAmount;
    }

    public float getPickUpAmountForFiveSeats() {
        return pickUpAmountForFiveSeats;
    }

    public void setPickUpAmountForFiveSeats(float pickUpAmountForFiveSeats) {
        this.pickUpAmountForFiveSeats = pickUpAmountForFiveSeats;
    }

    public float getPickUpAmountForSevenSeats() {
        return pickUpAmountForSevenSeats;
    }

    public void setPickUpAmountForSevenSeats(float pickUpAmountForSevenSeats) {
        this.pickUpAmountForSevenSeats = pickUpAmountForSevenSeats;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public double getPickupLocationLat() {
        return pickupLocationLat;
    }

    public void setPickupLocationLat(double pickupLocationLat) {
        this.pickupLocationLat = pickupLocationLat;
    }

    public double getPickupLocationLon() {
        return pickupLocationLon;
    }

    public void setPickupLocationLon(double pickupLocationLon) {
        this.pickupLocationLon = pickupLocationLon;
    }

    public String getPoolingType() {
        return poolingType;
    }

    public void setPoolingType(String poolingType) {
        this.poolingType = poolingType;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getPriceForFiveSeats() {
        return priceForFiveSeats;
    }

    public void setPriceForFiveSeats(float priceForFiveSeats) {
        this.priceForFiveSeats = priceForFiveSeats;
    }

    public float getPriceForSevenSeats() {
        return priceForSevenSeats;
    }

    public void setPriceForSevenSeats(float priceForSevenSeats) {
        this.priceForSevenSeats = priceForSevenSeats;
    }

    public String getSendAddress() {
        return sendAddress;
    }

    public void setSendAddress(String sendAddress) {
        this.sendAddress = sendAddress;
    }

    public float getSendAmount() {
        return sendAmount;
    }

    public void setSendAmount(float sendAmount) {
        this.sendAmount = sendAmount;
    }

    public float getSendAmountForFiveSeats() {
        return sendAmountForFiveSeats;
    }

    public void setSendAmountForFiveSeats(float sendAmountForFiveSeats) {
        this.sendAmountForFiveSeats = sendAmountForFiveSeats;
    }

    public float getSendAmountForSevenSeats() {
        return sendAmountForSevenSeats;
    }

    public void setSendAmountForSevenSeats(float sendAmountForSevenSeats) {
        this.sendAmountForSevenSeats = sendAmountForSevenSeats;
    }

    public float getSendLocationLat() {
        return sendLocationLat;
    }

    public void setSendLocationLat(float sendLocationLat) {
        this.sendLocationLat = sendLocationLat;
    }

    public float getSendLocationLon() {
        return sendLocationLon;
    }

    public void setSendLocationLon(float sendLocationLon) {
        this.sendLocationLon = sendLocationLon;
    }

    public int getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(int timeRange) {
        this.timeRange = timeRange;
    }

    public String getPicForFiveSeats() {
        return picForFiveSeats;
    }

    public void setPicForFiveSeats(String picForFiveSeats) {
        this.picForFiveSeats = picForFiveSeats;
    }

    public String getPicForSevenSeats() {
        return picForSevenSeats;
    }

    public void setPicForSevenSeats(String picForSevenSeats) {
        this.picForSevenSeats = picForSevenSeats;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getMaxDiscountStr() {
        return maxDiscountStr;
    }

    public void setMaxDiscountStr(String maxDiscountStr) {
        this.maxDiscountStr = maxDiscountStr;
    }
}
