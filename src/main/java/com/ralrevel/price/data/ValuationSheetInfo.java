package com.ralrevel.price.data;

/**
 * 估价单：估价时填写的车况（上牌、里程、城市、颜色、工况/内饰/漆面、出厂日期、过户次数）
 */
public class ValuationSheetInfo {
    private String reg_date;
    private String mile;
    private String city_name;
    private String color;
    private String work_state;
    private String interior;
    private String surface;
    private String make_date;
    private String transfer_times;
    private String brand;
    private String series;
    private String model;
    private String model_name;
    private String min_reg_year;
    private String max_reg_year;
    private String vin;

    public String getReg_date() {
        return reg_date;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public String getMile() {
        return mile;
    }

    public void setMile(String mile) {
        this.mile = mile;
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

    public String getWork_state() {
        return work_state;
    }

    public void setWork_state(String work_state) {
        this.work_state = work_state;
    }

    public String getInterior() {
        return interior;
    }

    public void setInterior(String interior) {
        this.interior = interior;
    }

    public String getSurface() {
        return surface;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }

    public String getMake_date() {
        return make_date;
    }

    public void setMake_date(String make_date) {
        this.make_date = make_date;
    }

    public String getTransfer_times() {
        return transfer_times;
    }

    public void setTransfer_times(String transfer_times) {
        this.transfer_times = transfer_times;
    }
    public String getBrand() {
        return brand;
    }

    public String getSeries() {
        return series;
    }

    public String getModel() {
        return model;
    }

    public String getModel_name() {
        return model_name;
    }

    public String getMin_reg_year() {
        return min_reg_year;
    }

    public String getMax_reg_year() {
        return max_reg_year;
    }

    public String getVin() {
        return vin;
    }
}
