/*
 * Holds one order record as Strings: id, name, status, timestamp, two colors, content, report URL
 * and a refund flag. Gson maps the snake_case keys named in @SerializedName, such as order_id or
 * stroke_color, onto these camelCase fields. A Java field can thus be renamed without touching the
 * JSON, while changing an annotation value changes which key is read.
 */
package com.ralrevel.price.data;

import com.google.gson.annotations.SerializedName;

public class TaoBaoInfo {

    @SerializedName("order_id")
    private String orderId;
    @SerializedName("name")
    private String name;
    @SerializedName("status")
    private String status;
    @SerializedName("timestamp")
    private String timestamp;
    /**
     * Both colors are kept as raw text; nothing here checks or parses their format.
     */
    @SerializedName("stroke_color")
    private String strokeColor;
    @SerializedName("solid_color")
    private String solidColor;
    @SerializedName("content")
    private String content;
    @SerializedName("report_url")
    private String reportUrl;
    /**
     * Held as a String rather than a boolean, so callers compare its text themselves.
     */
    @SerializedName("show_refund")
    private String showRefund;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public String getShowRefund() {
        return showRefund;
    }

    public void setShowRefund(String showRefund) {
        this.showRefund = showRefund;
    }
}
