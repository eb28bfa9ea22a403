package com.ralrevel.price.event;

/**
 * 用某个 VIN 重新发起 VIN 查询
 */
public class VinDivisionEvent {
    public final String vin;

    public VinDivisionEvent(String vin) {
        this.vin = vin;
    }
}
