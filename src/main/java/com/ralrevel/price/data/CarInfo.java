package com.ralrevel.price.data;

import com.peldevia.amoycar.data.CarBaseInfo;

import java.io.Serializable;
import java.util.ArrayList;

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
    private int car_id;
    private String price;
    private String b2b_price;
    private String car_desc;
    private String model_diff_configString;
    private TemplateInfo template_info;
    private ArrayList<CarBaseInfo.VideoInfo> video_info;
    private ArrayList<CarPic> car_pics;

    /** The guide template the car was posted with. */
    public static class TemplateInfo implements Serializable {
        private String template_id;

        public String getTemplate_id() { return template_id; }
    }

    /** A posted picture: its url and the server's mix status ("0" uploaded ... "3" mix failed). */
    public static class CarPic implements Serializable {
        private String pic;
        private String status;

        public String getPic() { return pic; }
        public String getStatus() { return status; }
    }

    public int getProv_id() { return prov_id; }
    public int getCity_id() { return city_id; }
    public String getVin() { return vin; }
    public int getBrand_id() { return brand_id; }
    public String getBrand_name() { return brand_name; }
    public int getSeries_id() { return series_id; }
    public String getSeries_name() { return series_name; }
    public int getModel_id() { return model_id; }
    public String getModel_name() { return model_name; }
    public String getReg_date() { return reg_date; }
    public String getMile_age() { return mile_age; }
    public int getColor() { return color; }
    public int getDischarge_standard() { return discharge_standard; }
    public String getWork_state() { return work_state; }
    public String getInterior() { return interior; }
    public String getSurface() { return surface; }
    public int getCar_id() { return car_id; }
    public void setCar_id(int car_id) { this.car_id = car_id; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getB2b_price() { return b2b_price; }
    public String getCar_desc() { return car_desc; }
    public String getModel_diff_configString() { return model_diff_configString; }
    public TemplateInfo getTemplate_info() { return template_info; }
    public ArrayList<CarBaseInfo.VideoInfo> getVideo_info() { return video_info; }
    public ArrayList<CarPic> getCar_pics() { return car_pics; }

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
    public void setCar_desc(String car_desc) { this.car_desc = car_desc; }
    public void setModel_diff_configString(String model_diff_configString) { this.model_diff_configString = model_diff_configString; }
}
