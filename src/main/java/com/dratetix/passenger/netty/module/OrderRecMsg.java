/*
 * Carries only the id of the taken order; the constructor sets the ORDER_RECIVE type on each new
 * instance.
 */
package com.dratetix.passenger.netty.module;

/**
 * A driver took the order (ORDER_RECIVE).
 */
public class OrderRecMsg extends BaseMsg {
    private String orderId;

    public OrderRecMsg() {
        super();
        this.setType(MsgType.ORDER_RECIVE);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
