/*
 * Holds one mortgage-check order as parsed by Gson. Each annotated field takes the JSON key named
 * in its SerializedName. The class is getters and setters over those values plus one derived flag,
 * isNewClear.
 */
package com.ralrevel.price.data;

import com.google.gson.annotations.SerializedName;

public class MortgageInfoOrder {

    /**
     * The annotation, not the Java name, decides which JSON key fills the field. Renaming a field
     * is harmless to parsing, but changing an annotation string is not.
     */
    @SerializedName("car_number")
    private String plateNum; // 车牌号
    @SerializedName("order_id")
    private String orderId; // 订单编号
    @SerializedName("car_type")
    private CarType carType;
    @SerializedName("title")
    private String title; // 名称
    @SerializedName("vin")
    private String vin; // vin码
    /**
     * mortgage_status is also parsed as a CarType object, so the same nested shape is expected
     * under this key.
     */
    @SerializedName("mortgage_status")
    private CarType mortgageStatus; // 是否抵押
    /**
     * The order status is an int, so a missing key leaves 0.
     */
    @SerializedName("status")
    private int status; // 订单状态
    @SerializedName("is_energy")
    private int isEnergy; // 是否新能源
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("stroke_color")
    private String strokeColor; // 边框颜色
    @SerializedName("solid_color")
    private String solidColor;
    @SerializedName("report_url")
    private String reportUrl;

    /**
     * These two fields have no annotation, so Gson matches them by their own names, upload_task_id
     * and img_info.
     */
    private String upload_task_id;
    private String img_info;

    public String getImg_info() {
        return img_info;
    }

    public void setImg_info(String img_info) {
        this.img_info = img_info;
    }

    public String getUpload_task_id() {
        return upload_task_id;
    }

    public void setUpload_task_id(String upload_task_id) {
        this.upload_task_id = upload_task_id;
    }

    public CarType getMortgageStatus() {
        return mortgageStatus;
    }

    public void setMortgageStatus(CarType mortgageStatus) {
        this.mortgageStatus = mortgageStatus;
    }

    public CarType getCarType() {
        return carType;
    }

    public void setCarType(CarType carType) {
        this.carType = carType;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    /**
     * True only when is_energy is exactly 1; 0, a missing key or any other number give false.
     */
    public boolean isNewClear() {
        return isEnergy == 1;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public String getSolidColor() {
        return solidColor;
    }

    public void setSolidColor(String solidColor) {
        this.solidColor = solidColor;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }
}
