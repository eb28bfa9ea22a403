/*
 * Mutable holder for four Strings: car_source, car_source_name, local and all; counts stay as
 * text, so any parsing or formatting is left to callers.
 */
package com.ralrevel.price.data;

/**
 * 询底商家库存
 */

public class StockInfo {

    private String car_source;
    private String local;
    private String all;
    private String car_source_name;

    public String getCar_source() {
        return car_source;
    }

    public void setCar_source(String car_source) {
        this.car_source = car_source;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getAll() {
        return all;
    }

    public void setAll(String all) {
        this.all = all;
    }

    public String getCar_source_name() {
        return car_source_name;
    }

    public void setCar_source_name(String car_source_name) {
        this.car_source_name = car_source_name;
    }
}
