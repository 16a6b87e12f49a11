/*
 * Wraps the orders that make up one invoice as a list of OrderModel entries; it starts empty, and
 * the setter can swap in any list, null included.
 */
package com.dratetix.passenger.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票包含的订单 (passengerGetOrderByInvoice).
 */
public class OrderListModel {
    private List<OrderModel> orderList = new ArrayList<>();

    public List<OrderModel> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderModel> orderList) {
        this.orderList = orderList;
    }
}
