/*
 * A Gson-bound status snapshot whose six keys are a subset of VehicleSituation's: status, content,
 * report_url, the two color strings and timestamp. It has no Parcelable support and no logic
 * beyond getters and setters.
 */
package com.ralrevel.price.data;

import com.google.gson.annotations.SerializedName;

public class VehicleSituationInfo {
    /**
     * A plain int, so an absent "status" key yields 0.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("content")
    private String content;

    @SerializedName("report_url")
    private String reportUrl;

    @SerializedName("stroke_color")
    private String strokeColor;

    @SerializedName("solid_color")
    private String solidColor;

    /**
     * Kept as the String received; nothing here parses it into a time value.
     */
    @SerializedName("timestamp")
    private String timestamp;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
