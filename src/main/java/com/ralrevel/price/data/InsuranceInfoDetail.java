/*
 * Holds the details of one insurance order as parsed from JSON by Gson, which fills fields by
 * name. Most keys match the field names directly, while refundMsg and registerPic take their keys
 * from @SerializedName. Apart from getters and setters, the only logic is isCanDelete, which
 * derives a flag from the numeric status.
 */
package com.ralrevel.price.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InsuranceInfoDetail {

    private String order_id;

    private String series_name;

    private String vin;

    private String car_no;

    /**
     * Price is kept as the text received, so no numeric parsing or rounding happens here.
     */
    private String price;

    private String update_time;

    /**
     * Raw numeric status code from the server; isCanDelete reads it, and it stays 0 when the key
     * is absent.
     */
    private int status;

    private String alipay_callback;

    private String product_name;

    private String product_desc;

    private String stroke_color;

    private String solid_color;

    private String format_time;
    /**
     * Renaming this Java field leaves the JSON key unchanged, since the key comes from the
     * annotation.
     */
    @SerializedName("refund_msg")
    private String refundMsg;
    private String content;
    private String report_url;
    /**
     * Boxed Boolean, so it stays null when the JSON omits the key, where a primitive would default
     * to false.
     */
    private Boolean is_record;
    private String id_card_numbers;
    /**
     * Filled from the register_pic array; null if the key is absent.
     */
    @SerializedName("register_pic")
    private ArrayList<String> registerPic;


    public ArrayList<String> getRegisterPic() {
        return registerPic;
    }

    public void setRegisterPic(ArrayList<String> registerPic) {
        this.registerPic = registerPic;
    }

    public String getId_card_numbers() {
        return id_card_numbers;
    }

    public void setId_card_numbers(String id_card_numbers) {
        this.id_card_numbers = id_card_numbers;
    }

    public Boolean getIs_record() {
        return is_record;
    }

    public void setIs_record(Boolean is_record) {
        this.is_record = is_record;
    }

    public String getReport_url() {
        return report_url;
    }

    public void setReport_url(String report_url) {
        this.report_url = report_url;
    }

    /**
     * Declared among the methods but still mapped by its name, engine_no, like the other fields.
     */
    private String engine_no;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getEngine_no() {
        return engine_no;
    }

    public void setEngine_no(String engine_no) {
        this.engine_no = engine_no;
    }

    public String getCar_no() {
        return car_no;
    }

    public void setCar_no(String car_no) {
        this.car_no = car_no;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAlipay_callback() {
        return alipay_callback;
    }

    public void setAlipay_callback(String alipay_callback) {
        this.alipay_callback = alipay_callback;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public String getStroke_color() {
        return stroke_color;
    }

    public void setStroke_color(String stroke_color) {
        this.stroke_color = stroke_color;
    }

    public String getSolid_color() {
        return solid_color;
    }

    public void setSolid_color(String solid_color) {
        this.solid_color = solid_color;
    }

    public String getFormat_time() {
        return format_time;
    }

    public void setFormat_time(String format_time) {
        this.format_time = format_time;
    }

    public String getRefundMsg() {
        return refundMsg;
    }

    public void setRefundMsg(String refundMsg) {
        this.refundMsg = refundMsg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns true for every status other than 2 and 5. For example, status 3 gives true, status 5
     * gives false, and an unset status of 0 gives true.
     */
    public boolean isCanDelete() {
        return status != 2 && status != 5;
    }
}
