/*
 * Plain holder for one trip that can still be invoiced: order id, amount, service type as a code
 * and as display text, order time text, and the start and end addresses.
 */
package com.dratetix.passenger.model;

/**
 * 未开票行程 (getUnInvoiceOrderList tabOrders); id is the order id.
 */
public class BillListModel {
    private String id;
    /**
     * Primitive double, so a missing amount reads as 0.
     */
    private double orderAmount;
    /**
     * Two forms of the service type are kept, serviceType and the display string serviceTypeStr;
     * nothing checks one against the other.
     */
    private String serviceType;
    private String serviceTypeStr;
    /**
     * The time is kept as already formatted text; no date parsing happens here.
     */
    private String orderTimeStr;
    private String startAddress;
    private String endAddress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceTypeStr() {
        return serviceTypeStr;
    }

    public void setServiceTypeStr(String serviceTypeStr) {
        this.serviceTypeStr = serviceTypeStr;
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
}
