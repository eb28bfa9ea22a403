/*
 * Holds one phone-check order record: order id, name, phone number, id number, status, timestamp,
 * two color strings, content text, a report URL and a refund flag. Gson fills it by the
 * SerializedName keys. It also moves between Android components as a Parcelable. Its write and
 * read steps walk the same eleven strings in the same order.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PhoneInfo implements Parcelable {

    /**
     * Several JSON keys differ from the Java names, such as id_no and show_refund. The annotation,
     * not the field name, decides what Gson matches.
     */
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("name")
    private String name;
    @SerializedName("tel")
    private String tel;
    /**
     * status and showRefund are kept as strings, so callers compare text rather than numbers or
     * booleans.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("id_no")
    private String idNo;
    @SerializedName("timestamp")
    private String timestamp;
    /**
     * Both color values are stored as raw strings; nothing in this class parses them.
     */
    @SerializedName("stroke_color")
    private String strokeColor;
    @SerializedName("solid_color")
    private String solidColor;
    @SerializedName("content")
    private String content;
    @SerializedName("report_url")
    private String reportUrl;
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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    /**
     * Android rebuilds instances through this CREATOR, which calls the protected Parcel
     * constructor; newArray only allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<PhoneInfo> CREATOR = new Parcelable.Creator<PhoneInfo>() {
        @Override
        public PhoneInfo createFromParcel(Parcel source) {
            return new PhoneInfo(source);
        }

        @Override
        public PhoneInfo[] newArray(int size) {
            return new PhoneInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel format. Each writeString must match a readString at the
        // same position in PhoneInfo(Parcel), or values land in the wrong fields. A null string is
        // written as a null marker and read back as null.
        dest.writeString(this.orderId);
        dest.writeString(this.name);
        dest.writeString(this.tel);
        dest.writeString(this.status);
        dest.writeString(this.idNo);
        dest.writeString(this.timestamp);
        dest.writeString(this.strokeColor);
        dest.writeString(this.solidColor);
        dest.writeString(this.content);
        dest.writeString(this.reportUrl);
        dest.writeString(this.showRefund);
    }

    /**
     * An empty constructor for Gson and for building a record through setters; all fields start
     * null.
     */
    public PhoneInfo() {
    }

    protected PhoneInfo(Parcel in) {
        // Reads the eleven strings in exactly the order writeToParcel wrote them.
        this.orderId = in.readString();
        this.name = in.readString();
        this.tel = in.readString();
        this.status = in.readString();
        this.idNo = in.readString();
        this.timestamp = in.readString();
        this.strokeColor = in.readString();
        this.solidColor = in.readString();
        this.content = in.readString();
        this.reportUrl = in.readString();
        this.showRefund = in.readString();
    }
}
