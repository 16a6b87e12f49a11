/*
 * One message class serves both directions: position, heading and speed describe the point, while
 * the remaining mileage and time and connectUser apply only in one direction. Its only constructor
 * marks each new instance as LOCATION. Unset fields keep Java defaults, 0 for numbers and null for
 * text, so a missing value looks like a real zero.
 */
package com.dratetix.passenger.netty.module;

/**
 * A position: the driver's, pushed by the server during a trip (with the remaining distance and
 * time), or the passenger's, sent to the order's driver (connectUser).
 */
public class LocationMsg extends BaseMsg {
    private String orderId;
    /**
     * With primitive coordinates, 0/0 is also what an unset position reads as.
     */
    private double latitude;
    private double longitude;
    private float direction;
    private float speed;
    /**
     * The remaining distance and time are kept as text, as received, and are not converted to
     * numbers here.
     */
    private String remainingMileage;
    private String remainingTime;
    /**
     * A primitive long, so it is 0 when no time was set.
     */
    private long timestamp;
    private String connectUser;

    public LocationMsg() {
        super();
        this.setType(MsgType.LOCATION);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getRemainingMileage() {
        return remainingMileage;
    }

    public void setRemainingMileage(String remainingMileage) {
        this.remainingMileage = remainingMileage;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getConnectUser() {
        return connectUser;
    }

    public void setConnectUser(String connectUser) {
        this.connectUser = connectUser;
    }
}
