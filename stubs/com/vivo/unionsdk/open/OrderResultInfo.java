// Stand-in for vivo's union SDK, which is not served (see VivoUnionSDK.java).
package com.vivo.unionsdk.open;

public class OrderResultInfo {
    public enum OrderStatus { PAID, CANCELLED, FAILED }

    private final String cpOrderNumber;
    private final String transNo;
    private final OrderStatus orderStatus;

    OrderResultInfo(String cpOrderNumber, String transNo, OrderStatus orderStatus) {
        this.cpOrderNumber = cpOrderNumber;
        this.transNo = transNo;
        this.orderStatus = orderStatus;
    }

    public String getCpOrderNumber() { return cpOrderNumber; }
    public String getTransNo() { return transNo; }
    public OrderStatus getOrderStatus() { return orderStatus; }

    @Override
    public String toString() { return transNo + ":" + cpOrderNumber; }
}
