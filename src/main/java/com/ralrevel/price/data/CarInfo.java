package com.ralrevel.price.data;

import java.io.Serializable;

/**
 * A car to publish, filled from a valuation report and handed to the post-car screen as the
 * "carInfo" extra. Ids are the server's numeric ids; reg_date is "yyyy-MM-01".
 */
public class CarInfo implements Serializable {
    private int prov_id;
    private int city_id;
    private String vin;
    private int brand_id;
    private String brand_name;
    private int series_id;
    private String series_name;
    private int model_id;
    private String model_name;
    private String reg_date;
    private String mile_age;
    private int color;
    private int discharge_standard;
    private String min_reg_year;
    private String max_reg_year;
    private String work_state;
    private String interior;
    private String surface;

    public void setProv_id(int prov_id) { this.prov_id = prov_id; }
    public void setCity_id(int city_id) { this.city_id = city_id; }
    public void setVin(String vin) { this.vin = vin; }
    public void setBrand_id(int brand_id) { this.brand_id = brand_id; }
    public void setBrand_name(String brand_name) { this.brand_name = brand_name; }
    public void setSeries_id(int series_id) { this.series_id = series_id; }
    public void setSeries_name(String series_name) { this.series_name = series_name; }
    public void setModel_id(int model_id) { this.model_id = model_id; }
    public void setModel_name(String model_name) { this.model_name = model_name; }
    public void setReg_date(String reg_date) { this.reg_date = reg_date; }
    public void setMile_age(String mile_age) { this.mile_age = mile_age; }
    public void setColor(int color) { this.color = color; }
    public void setDischarge_standard(int discharge_standard) { this.discharge_standard = discharge_standard; }
    public void setMin_reg_year(String min_reg_year) { this.min_reg_year = min_reg_year; }
    public void setMax_reg_year(String max_reg_year) { this.max_reg_year = max_reg_year; }
    public void setWork_state(String work_state) { this.work_state = work_state; }
    public void setInterior(String interior) { this.interior = interior; }
    public void setSurface(String surface) { this.surface = surface; }
}
