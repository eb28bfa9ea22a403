package com.ralrevel.price.event;

/**
 * 用户取消支付：被取消的订单及其业务类型
 */
public class PayCancelEvent {
    public String order_id;
    public String order_type;
}
