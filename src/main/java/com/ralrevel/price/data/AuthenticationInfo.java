/*
 * Holds one authentication order as eleven String fields filled from JSON by Gson through
 * @SerializedName keys, and passes it between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor handle the fields in the same fixed order, and CREATOR is what
 * Android calls to rebuild an instance or an array.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AuthenticationInfo implements Parcelable {

    /**
     * Every field is a String, including timestamp and the two colours, so any parsing into
     * numbers or colour values happens in the callers.
     */
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("name")
    private String name;
    @SerializedName("tel")
    private String tel;
    @SerializedName("status")
    private String status;
    @SerializedName("id_no")
    private String idNo;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("stroke_color")
    private String strokeColor;
    @SerializedName("solid_color")
    private String solidColor;
    @SerializedName("content")
    private String content;
    @SerializedName("report_url")
    private String reportUrl;
    /**
     * show_refund is text rather than a boolean, so callers compare its string value.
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
     * Returns 0 since no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all eleven strings in declaration order; a null field is written as a null string and
     * read back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.orderId);
        parcel.writeString(this.name);
        parcel.writeString(this.tel);
        parcel.writeString(this.status);
        parcel.writeString(this.idNo);
        parcel.writeString(this.timestamp);
        parcel.writeString(this.strokeColor);
        parcel.writeString(this.solidColor);
        parcel.writeString(this.content);
        parcel.writeString(this.reportUrl);
        parcel.writeString(this.showRefund);
    }

    /**
     * Leaves every field null, for Gson or callers to fill.
     */
    public AuthenticationInfo() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, orderId first and showRefund last; a
     * mismatch puts each later value into the wrong field.
     */
    protected AuthenticationInfo(Parcel in) {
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

    /**
     * Android finds this public static field by the name CREATOR; newArray only allocates an array
     * of nulls of the given size.
     */
    public static final Creator<AuthenticationInfo> CREATOR = new Creator<AuthenticationInfo>() {
        @Override
        public AuthenticationInfo createFromParcel(Parcel source) {return new AuthenticationInfo(source);}

        @Override
        public AuthenticationInfo[] newArray(int size) {return new AuthenticationInfo[size];}
    };
}
