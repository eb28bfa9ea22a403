package com.ralrevel.price.event;

/**
 * 重新查询 VIN 时发出，code 为 0 时 VIN 查询页自行关闭
 */
public class ReVinSearchEvent {
    public final int code;

    public ReVinSearchEvent(int code) {
        this.code = code;
    }
}
