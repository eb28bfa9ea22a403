package com.ralrevel.price.event;

/**
 * 切到估价页（粘性事件）；vin 有值时估价页带入该 VIN
 */
public class MakePriceEvent {
    public String vin;
}
