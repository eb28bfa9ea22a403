package com.ralrevel.price.data;

import com.google.gson.annotations.SerializedName;

/**
 * 邻近省份的估价（万元）
 */
public class NearProvPrice {
    @SerializedName("prov_name")
    private String provName;
    private double price;

    public String getProvName() {
        return provName;
    }

    public void setProvName(String provName) {
        this.provName = provName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
