/*
 * Result of a configuration comparison across car models: a list of ModelInfo entries, a list of
 * configuration items that differ, and an AB_test string. ModelInfo carries per-model ids, name,
 * price, engine and gearbox text, year ranges, parameter and standard-config lists, and NetPic
 * pictures. It also has two flags, clickChecked and include, which start false. The outer and
 * nested classes are both Serializable so the structure can be passed whole, which requires every
 * element type inside, CarModelInfo.NetPic included, to be Serializable as well.
 */
package com.ralrevel.price.data;

import java.io.Serializable;
import java.util.List;

public class CarConfigCmpInfo implements Serializable {

    /**
     * Unlike the other fields it has no access modifier, so it is package-private; its accessors
     * keep the mixed-case name AB_test.
     */
    String AB_test;
    /**
     * Holds the differing configuration items; nothing here checks them against model_list.
     */
    private List<String> diff_config;
    private List<ModelInfo> model_list;

    public List<ModelInfo> getModel_list() {
        return model_list;
    }

    public void setModel_list(List<ModelInfo> model_list) {
        this.model_list = model_list;
    }

    public List<String> getDiff_config() {
        return diff_config;
    }

    public void setDiff_config(List<String> diff_config) {
        this.diff_config = diff_config;
    }

    public String getAB_test() {
        return AB_test;
    }

    public void setAB_test(String value) {
        this.AB_test = value;
    }

    /**
     * Declared static, so it serializes without dragging in an enclosing CarConfigCmpInfo
     * instance.
     */
    public static class ModelInfo implements Serializable {
        /**
         * Two flags, both false until set; nothing here ties them to the other fields.
         */
        private boolean clickChecked = false;
        private boolean include = false;
        private int brand_id;
        private int series_id;
        private int model_id;
        private String model_name;
        private String price;
        private String model_liter;
        private String model_gear;
        /**
         * Year values are ints, and the registration and make years come as min and max pairs.
         * Nothing enforces min <= max, and an unset value reads as 0.
         */
        private int year;
        private String series_name;
        private int min_reg_year;
        private int max_reg_year;
        private int min_make_year;
        private int max_make_year;
        /**
         * stop_make_year is a String while the other year fields are int.
         */
        private String stop_make_year;
        private String discharge_standard;
        /**
         * parameters and standard_config are plain string lists and are null until set.
         */
        private List<String> parameters;
        private List<String> standard_config;
        /**
         * Package-private, and typed by CarModelInfo's nested NetPic; that element type must be
         * Serializable for this class to serialize.
         */
        List<CarModelInfo.NetPic> net_pic;
        private String market_date;
        private String fuel_type;

        public String getFuel_type() {
            return fuel_type;
        }

        public void setFuel_type(String fuel_type) {
            this.fuel_type = fuel_type;
        }

        public boolean isInclude() {
            return include;
        }

        public void setInclude(boolean include) {
            this.include = include;
        }

        public boolean isClickChecked() {
            return clickChecked;
        }

        public void setClickChecked(boolean clickChecked) {
            this.clickChecked = clickChecked;
        }


        public int getBrand_id() {
            return brand_id;
        }

        public void setBrand_id(int brand_id) {
            this.brand_id = brand_id;
        }

        public int getSeries_id() {
            return series_id;
        }

        public void setSeries_id(int series_id) {
            this.series_id = series_id;
        }

        public int getModel_id() {
            return model_id;
        }

        public void setModel_id(int model_id) {
            this.model_id = model_id;
        }

        public String getModel_name() {
            return model_name;
        }

        public void setModel_name(String model_name) {
            this.model_name = model_name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getModel_liter() {
            return model_liter;
        }

        public void setModel_liter(String model_liter) {
            this.model_liter = model_liter;
        }

        public String getModel_gear() {
            return model_gear;
        }

        public void setModel_gear(String model_gear) {
            this.model_gear = model_gear;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public String getSeries_name() {
            return series_name;
        }

        public void setSeries_name(String series_name) {
            this.series_name = series_name;
        }

        public int getMin_reg_year() {
            return min_reg_year;
        }

        public void setMin_reg_year(int min_reg_year) {
            this.min_reg_year = min_reg_year;
        }

        public int getMax_reg_year() {
            return max_reg_year;
        }

        public void setMax_reg_year(int max_reg_year) {
            this.max_reg_year = max_reg_year;
        }

        public int getMin_make_year() {
            return min_make_year;
        }

        public void setMin_make_year(int min_make_year) {
            this.min_make_year = min_make_year;
        }

        public int getMax_make_year() {
            return max_make_year;
        }

        public void setMax_make_year(int max_make_year) {
            this.max_make_year = max_make_year;
        }

        public String getMarket_date() {
            return market_date;
        }

        public void setMarket_date(String market_date) {
            this.market_date = market_date;
        }

        public String getStop_make_year() {
            return stop_make_year;
        }

        public void setStop_make_year(String stop_make_year) {
            this.stop_make_year = stop_make_year;
        }

        public String getDischarge_standard() {
            return discharge_standard;
        }

        public void setDischarge_standard(String discharge_standard) {
            this.discharge_standard = discharge_standard;
        }

        public List<String> getParameters() {
            return parameters;
        }

        public void setParameters(List<String> parameters) {
            this.parameters = parameters;
        }

        public List<String> getStandard_config() {
            return standard_config;
        }

        public void setStandard_config(List<String> standard_config) {
            this.standard_config = standard_config;
        }

        public List<CarModelInfo.NetPic> getNet_pic() {
            return net_pic;
        }

        public void setNet_pic(List<CarModelInfo.NetPic> net_pic) {
            this.net_pic = net_pic;
        }
    }
}
