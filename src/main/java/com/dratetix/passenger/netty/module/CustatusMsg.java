/*
 * Message with an order id and two integer codes, the order status and the payment status; its
 * only constructor marks each new instance as CU_STATUS.
 */
package com.dratetix.passenger.netty.module;

/**
 * The passenger's order status (CU_STATUS), the answer to the server's status query.
 */
public class CustatusMsg extends BaseMsg {
    private String orderId;
    /**
     * Both codes are primitives, so an unset code reads as 0 and cannot be told from a real 0.
     */
    private int status;
    private int payStatus;

    public CustatusMsg() {
        super();
        this.setType(MsgType.CU_STATUS);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    @Override
    public String toString() {
        // Text form of all three fields, with the id quoted and the codes as numbers, e.g.
        // CustatusMsg{orderId='A1', status=2, payStatus=0}.
        return "CustatusMsg{" +
                "orderId='" + orderId + '\'' +
                ", status=" + status +
                ", payStatus=" + payStatus +
                '}';
    }
}
