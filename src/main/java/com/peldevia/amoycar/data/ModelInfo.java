/*
 * Adds one model's attributes to BaseInfo as plain fields whose get/set pairs store and return
 * values as given, with no checks or conversion. year_, simpleName_, liter and gearType start as
 * empty strings, so their getters return "" rather than null until set. discharge_ has no
 * initializer and returns null until set. minRegYear_, maxRegYear_ and price_ start at 0 and 0.0.
 */
package com.peldevia.amoycar.data;

public class ModelInfo extends BaseInfo {
    String year_ = "";
    String discharge_;
    int minRegYear_;
    int maxRegYear_;
    double price_;
    String simpleName_ = "";
    String liter = "";
    String gearType = "";


    public void setYear(String  year) {
        year_ = year;
    }
    public String getYear() {
        return year_;
    }

    public void setDischarge(String  discharge) {
        discharge_ = discharge;
    }
    public String getDischarge() {
        return discharge_;
    }

    public void setMinRegYear(int year) {
        minRegYear_ = year;
    }
    public int getMinRegYear() {
        return minRegYear_;
    }

    public void setMaxRegYear(int year) {
        maxRegYear_ = year;
    }
    public int getMaxRegYear() {
        return maxRegYear_;
    }

    public void setPrice(double price) {
        price_ = price;
    }
    public double getPrice() {
        return price_;
    }

    public void setSimpleName(String  name) {
        simpleName_ = name;
    }
    public String getSimpleName() {
        return simpleName_;
    }

    public String getLiter() {
        return liter;
    }

    public void setLiter(String liter) {
        this.liter = liter;
    }

    public String getGearType() {
        return gearType;
    }

    public void setGearType(String gearType) {
        this.gearType = gearType;
    }
}
