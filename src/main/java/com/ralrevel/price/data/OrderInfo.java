package com.ralrevel.price.data;

/**
 * 下单接口的回应：订单号
 */
public class OrderInfo {
    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
