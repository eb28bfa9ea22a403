/*
 * Event payload that carries a model id with mileage, registration date, city name, colour and
 * make date, all as Strings. The six values are supplied in one constructor call and can be
 * changed afterwards through the setters. No no-argument constructor exists, so every instance
 * starts from those six arguments.
 */
package com.ralrevel.price.data;

import java.io.Serializable;

/**
 * 配置Event
 */

public class CarConfigEvent implements Serializable {
    private String id;
    private String mile_age;
    private String reg_date;
    private String city_name;
    private String color;
    private String make_date;

    public String getMake_date() {
        return make_date;
    }

    public void setMake_date(String make_date) {
        this.make_date = make_date;
    }

    /**
     * Arguments are ordered id, mile_age, reg_date, city_name, color, make_date. All are Strings,
     * so swapped arguments still compile and silently land in the wrong fields.
     */
    public CarConfigEvent(String id, String mile_age, String reg_date, String city_name, String color, String make_date) {
        this.id = id;
        this.mile_age = mile_age;
        this.reg_date = reg_date;
        this.city_name = city_name;
        this.color = color;
        this.make_date = make_date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMile_age() {
        return mile_age;
    }

    public void setMile_age(String mile_age) {
        this.mile_age = mile_age;
    }

    public String getReg_date() {
        return reg_date;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
