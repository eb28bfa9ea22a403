package com.ralrevel.price.data;

/**
 * 库存走势的一个点：日期与车源数量
 */
public class CarStockTrendInfo {
    private String date;
    private String count;

    public String getDate() {
        return date;
    }

    public String getCount() {
        return count;
    }
}
