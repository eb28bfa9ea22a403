package com.ralrevel.price.data;

/**
 * 一个城市的同款车源库存数
 */
public class CountryStockInfo {
    private String city;
    private int storeNum;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getStoreNum() {
        return storeNum;
    }

    public void setStoreNum(int storeNum) {
        this.storeNum = storeNum;
    }
}
