/*
 * Carries one valuation report as mutable fields with a getter and setter each, and no logic. All
 * values except the accident flag are Strings, so years, months, mileage, transfer counts and
 * prices stay as text, and any arithmetic or comparison must parse them first and handle null or
 * non-numeric values. The class implements Serializable and declares no serialVersionUID, so the
 * runtime derives one from the class's members, and adding, removing or renaming a field makes
 * previously serialized records fail to load.
 */
package com.ralrevel.price.data;

import java.io.Serializable;

/**
 * 评估记录信息
 */
public class AssessRecordInfo implements Serializable {
    /**
     * None of these fields is given a default, so each is null until its setter runs, and every
     * String getter can return null.
     */
    private String report_id;//历史报告ID
    private String report_type;//报告类型
    /**
     * Year and month are separate strings; nothing here combines them or checks that the month
     * falls in 1 to 12.
     */
    private String reg_year;//上牌年份
    private String reg_month;//上牌月份
    private String mile_age;//里程表读数(km)
    private String color;//颜色
    /**
     * Each price and its adjusted form are independent fields: setting eval_price leaves
     * correct_price unchanged, and likewise for the b2c pair.
     */
    private String eval_price;//c2c评估价
    private String b2c_price;//b2c评估价
    private String correct_price;//经调整后的c2c评估价
    private String correct_b2c_price;//经调整后的b2c评估价
    private String transfer_times;//过户次数
    /**
     * Province and city ids and their display names further down are stored separately, so nothing
     * keeps an id and its name in step.
     */
    private String prov_id;//报告对应的省
    private String city_id;//报告对应的市
    private String brand_id;//品牌id
    private String series_id;//车系id
    private String model_id;//车型id
    private String vin;//车辆vin
    private String interior;//内饰
    private String surface;//外观
    private String work_state;//工况
    private String report_time;//报告生成时间
    private String brand_name;//品牌名称
    private String series_name;//车系名称
    private String model_name;//车型名称
    private String city_name;//城市名称
    private String prov_name;//省份名称
    private String c2b_price;//c2b评估价
    /**
     * These bounds are stored next to reg_year, but this class never checks reg_year against them.
     */
    private String max_reg_year;//最大允许登记年
    private String min_reg_year;//最小允许登记年
    private String discharge_standard;//排放标准信息
    private String raw_report_id;
    /**
     * The only primitive field: it defaults to false, so a record whose setter was never called
     * reads as no accident.
     */
    private boolean is_accident;//是否有事故
    private String format_time;//格式化时间

    /**
     * The getter takes the field's own name rather than an isIs_accident form, so callers write
     * is_accident() while the setter is setIs_accident.
     */
    public boolean is_accident() {
        return is_accident;
    }

    public void setIs_accident(boolean is_accident) {
        this.is_accident = is_accident;
    }

    /**
     * report_url has its accessors above its declaration; Java resolves fields anywhere in the
     * class body, so the order changes nothing.
     */
    public String getReport_url() {
        return report_url;
    }

    public void setReport_url(String report_url) {
        this.report_url = report_url;
    }

    private String report_url;

    /**
     * Setters store the given reference as is, null included, with no trimming or validation.
     */
    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public void setReport_type(String report_type) {
        this.report_type = report_type;
    }

    public void setReg_year(String reg_year) {
        this.reg_year = reg_year;
    }

    public void setReg_month(String reg_month) {
        this.reg_month = reg_month;
    }

    public void setMile_age(String mile_age) {
        this.mile_age = mile_age;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setEval_price(String eval_price) {
        this.eval_price = eval_price;
    }

    public void setB2c_price(String b2c_price) {
        this.b2c_price = b2c_price;
    }

    public void setCorrect_price(String correct_price) {
        this.correct_price = correct_price;
    }

    public void setCorrect_b2c_price(String correct_b2c_price) {
        this.correct_b2c_price = correct_b2c_price;
    }

    public void setTransfer_times(String transfer_times) {
        this.transfer_times = transfer_times;
    }

    public void setProv_id(String prov_id) {
        this.prov_id = prov_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setInterior(String interior) {
        this.interior = interior;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }

    public void setWork_state(String work_state) {
        this.work_state = work_state;
    }

    public void setReport_time(String report_time) {
        this.report_time = report_time;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setProv_name(String prov_name) {
        this.prov_name = prov_name;
    }

    public void setC2b_price(String c2b_price) {
        this.c2b_price = c2b_price;
    }

    public void setMax_reg_year(String max_reg_year) {
        this.max_reg_year = max_reg_year;
    }

    public void setMin_reg_year(String min_reg_year) {
        this.min_reg_year = min_reg_year;
    }

    public void setDischarge_standard(String discharge_standard) {
        this.discharge_standard = discharge_standard;
    }

    public void setRaw_report_id(String raw_report_id) {
        this.raw_report_id = raw_report_id;
    }

    /**
     * Getters return the stored String directly; Strings are immutable, so callers cannot change
     * the record through them.
     */
    public String getReport_id() {
        return report_id;
    }

    public String getReport_type() {
        return report_type;
    }

    public String getReg_year() {
        return reg_year;
    }

    public String getReg_month() {
        return reg_month;
    }

    public String getMile_age() {
        return mile_age;
    }

    public String getColor() {
        return color;
    }

    public String getEval_price() {
        return eval_price;
    }

    public String getB2c_price() {
        return b2c_price;
    }

    public String getCorrect_price() {
        return correct_price;
    }

    public String getCorrect_b2c_price() {
        return correct_b2c_price;
    }

    public String getTransfer_times() {
        return transfer_times;
    }

    public String getProv_id() {
        return prov_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public String getSeries_id() {
        return series_id;
    }

    public String getModel_id() {
        return model_id;
    }

    public String getVin() {
        return vin;
    }

    public String getInterior() {
        return interior;
    }

    public String getSurface() {
        return surface;
    }

    public String getWork_state() {
        return work_state;
    }

    public String getReport_time() {
        return report_time;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getSeries_name() {
        return series_name;
    }

    public String getModel_name() {
        return model_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getProv_name() {
        return prov_name;
    }

    public String getC2b_price() {
        return c2b_price;
    }

    public String getMax_reg_year() {
        return max_reg_year;
    }

    public String getMin_reg_year() {
        return min_reg_year;
    }

    public String getDischarge_standard() {
        return discharge_standard;
    }

    public String getRaw_report_id() {
        return raw_report_id;
    }

    /**
     * format_time is held apart from report_time and is never derived from it in this class, so
     * each must be set on its own.
     */
    public String getFormat_time() {
        return format_time;
    }

    public void setFormat_time(String format_time) {
        this.format_time = format_time;
    }
}
