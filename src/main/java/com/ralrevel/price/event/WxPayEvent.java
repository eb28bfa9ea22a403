/*
 * Holds one int paycode from the constructor, read by getPaycode and changeable through
 * setPaycode.
 */
package com.ralrevel.price.event;

/**
 * 微信支付的回调
 */
public class WxPayEvent {

    private int paycode;

    public WxPayEvent(int paycode) {
        this.paycode = paycode;
    }

    public int getPaycode() {
        return paycode;
    }

    public void setPaycode(int paycode) {
        this.paycode = paycode;
    }
}
