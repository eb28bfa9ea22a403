package com.ralrevel.price.event;

/**
 * 带着车辆信息切到估价页（粘性事件）
 */
public class VehiclePriceEvent {
    public String vin;
    public String engineNum;
    public String plateNum;
}
