/*
 * Holds one car model's data: year, displacement, registration-year and production-year bounds,
 * price, a short name, liter and gear type. Everything is read and written through plain getters
 * and setters.
 */
package com.ralrevel.price.data;

public class ModelInfo extends BaseInfo {
    /**
     * year_, simpleName_, liter and gearType start as empty strings. discharge_ starts as null,
     * and the int bounds and the price start at 0.
     */
    String year_ = "";
    String discharge_;
    int minRegYear_;
    int maxRegYear_;
    double price_;
    String simpleName_ = "";

    String liter = "";
    String gearType = "";

    public void setYear(String y_) {
        year_ = y_;
    }

    public String getYear() {
        return year_;
    }

    public void setDischarge(String d_) {
        discharge_ = d_;
    }

    public String getDischarge() {
        return discharge_;
    }

    public void setMinRegYear(int reg_) {
        minRegYear_ = reg_;
    }

    public int getMinRegYear() {
        return minRegYear_;
    }

    public void setMaxRegYear(int reg_) {
        maxRegYear_ = reg_;
    }

    public int getMaxRegYear() {
        return maxRegYear_;
    }


    public void setPrice(double p_) {
        price_ = p_;
    }

    public double getPrice() {
        return price_;
    }

    public void setSimpleName(String name_) {
        simpleName_ = name_;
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

    private int min_make_year;
    private int max_make_Year;


    /**
     * min_make_year is read through getMinProYear but written through setMin_make_year, so callers
     * must pair those two names; max_make_Year works the same way with getMaxProYear.
     */
    public int getMinProYear() {
        return min_make_year;
    }

    public void setMin_make_year(int min_make_year) {
        this.min_make_year = min_make_year;
    }

    public int getMaxProYear() {
        return max_make_Year;
    }

    public void setMax_make_Year(int max_make_Year) {
        this.max_make_Year = max_make_Year;
    }
}
