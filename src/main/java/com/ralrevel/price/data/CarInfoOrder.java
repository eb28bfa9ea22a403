/*
 * Holds one vehicle-inspection order as Gson maps it from JSON. It covers plate number, VIN,
 * engine number, car type, order id, title, numeric status, timestamp, two display colours, refund
 * message, report URL, upload task id, content and image info. SerializedName ties several fields
 * to JSON keys of other names; for example, car_number lands in plateNum. Two derived checks read
 * raw ints: isNewClear tests is_energy, and isCanDelete tests status.
 */
package com.ralrevel.price.data;

import com.google.gson.annotations.SerializedName;

/**
 * 验车-订单页-订单数据
 */
public class CarInfoOrder {

    /**
     * The JSON key car_number fills plateNum; the field can be renamed only while this annotation
     * stays.
     */
    @SerializedName("car_number")
    private String plateNum;
    /**
     * Kept as the raw int from JSON with no getter or setter; only isNewClear reads it.
     */
    @SerializedName("is_energy")
    private int isEnergy;
    @SerializedName("vin")
    private String vin;
    @SerializedName("car_type")
    private CarType carType;
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("title")
    private String title;
    @SerializedName("status")
    private int status;
    @SerializedName("timestamp")
    private String timestamp;
    /**
     * The colour values are stored as sent and are not parsed here.
     */
    @SerializedName("stroke_color")
    private String strokeColor;
    @SerializedName("solid_color")
    private String solidColor;
    @SerializedName("refund_msg")
    private String refundMsg;
    @SerializedName("report_url")
    private String reportUrl;
    /**
     * Fields without SerializedName map by their own names, such as content, upload_task_id and
     * img_info.
     */
    private String content;
    private String upload_task_id;
    @SerializedName("engine_no")
    private String engineNo;
    private String img_info;

    public String getImg_info() {
        return img_info;
    }

    public void setImg_info(String img_info) {
        this.img_info = img_info;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public String getUpload_task_id() {
        return upload_task_id;
    }

    public void setUpload_task_id(String upload_task_id) {
        this.upload_task_id = upload_task_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRefundMsg() {
        return refundMsg;
    }

    public void setRefundMsg(String refundMsg) {
        this.refundMsg = refundMsg;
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
     * True only when is_energy is exactly 1; a value of 0 or 2, or an absent key left at 0, gives
     * false.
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

    /**
     * Any status other than 3 allows deletion; an order whose status was never set stays 0 and so
     * counts as deletable.
     */
    public boolean isCanDelete() {
        return status != 3;
    }

}
