package com.ralrevel.price.data;

/**
 * One coin transaction in the bill list: its kind, the coins it moved, a note and its time.
 */
public class CoinBillInfo {
    private String type;
    private String coins;
    private String desc;
    private String timestamp;

    public String getType() {
        return type;
    }

    public String getCoins() {
        return coins;
    }

    public String getDesc() {
        return desc;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
