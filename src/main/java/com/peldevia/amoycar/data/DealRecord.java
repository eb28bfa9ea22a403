/*
 * Holds one finished car deal: model id and name, price and sold price, province, city,
 * registration date, mileage and update time, all as strings with plain accessors. Each field
 * starts as "" rather than null, so a getter returns an empty string for any value never set, and
 * returns null only if a setter was given null.
 */
package com.peldevia.amoycar.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure, and adding or
 * removing a field makes previously serialized records unreadable.
 */
public class DealRecord implements Serializable {
    public String getPrice() {
        return price;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getProv() {
        return prov;
    }

    public String getReg_date() {
        return reg_date;
    }

    public String getMile_age() {
        return mile_age;
    }

    public String getUpdate_time() {
        return update_time;
    }

    private String model_name = "";

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getModel_name() {
        return model_name;
    }

    private String price = "";
    private String city_name = "";
    private String prov = "";
    private String model_id = "";
    private String reg_date = "";
    private String mile_age = "";
    private String update_time = "";
    private String sold_price = "";

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public void setMile_age(String mile_age) {
        this.mile_age = mile_age;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getSold_price() {
        return sold_price;
    }

    public void setSold_price(String sold_price) {
        this.sold_price = sold_price;
    }
}
