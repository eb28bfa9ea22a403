package com.ralrevel.price.data;

import com.google.gson.annotations.SerializedName;

/**
 * 个人信息查询订单：被查人、身份证号、状态及状态标签的描边/填充色
 */
public class PersonalInfo {
    @SerializedName("order_id")
    private String orderId;
    private String name;
    private String tel;
    @SerializedName("id_no")
    private String idNo;
    private String timestamp;
    private String status;
    @SerializedName("stroke_color")
    private String strokeColor;
    @SerializedName("solid_color")
    private String solidColor;
    /** What the status dialog says about the order; the report page once it is out. */
    private String content;
    @SerializedName("report_url")
    private String reportUrl;

    public String getContent() { return content; }

    public String getReportUrl() { return reportUrl; }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
}
