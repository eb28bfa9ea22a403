/*
 * Holds one record as Strings: city name, extra info, series name, tel, price, source id and
 * creation time. Gson reads it from JSON through the @SerializedName keys, and it is passed
 * between Android components as a Parcel. writeToParcel and the Parcel constructor must list the
 * seven fields in the same order, because a Parcel is read back purely by position.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TouristsInfo implements Parcelable {

    @SerializedName("city_name")
    private String cityName;
    @SerializedName("extra_info")
    private String extraInfo;
    @SerializedName("series_name")
    private String seriesName;
    @SerializedName("tel")
    private String tel;
    @SerializedName("price")
    private String price;
    @SerializedName("source_id")
    private String sourceId;
    /**
     * create_time stays a String; no date parsing happens here.
     */
    @SerializedName("create_time")
    private String createTime;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTel() {
        return tel;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-arg one; code that
     * fills fields through setters creates instances this way.
     */
    public TouristsInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is cityName, extraInfo, seriesName, tel, price, sourceId, createTime;
        // writeString accepts null, so unset fields come back as null.
        dest.writeString(this.cityName);
        dest.writeString(this.extraInfo);
        dest.writeString(this.seriesName);
        dest.writeString(this.tel);
        dest.writeString(this.price);
        dest.writeString(this.sourceId);
        dest.writeString(this.createTime);
    }

    protected TouristsInfo(Parcel in) {
        this.cityName = in.readString();
        this.extraInfo = in.readString();
        this.seriesName = in.readString();
        this.tel = in.readString();
        this.price = in.readString();
        this.sourceId = in.readString();
        this.createTime = in.readString();
    }

    /**
     * Found by name when Android rebuilds instances or typed arrays from a Parcel.
     */
    public static final Creator<TouristsInfo> CREATOR = new Creator<TouristsInfo>() {
        @Override
        public TouristsInfo createFromParcel(Parcel source) {
            return new TouristsInfo(source);
        }

        @Override
        public TouristsInfo[] newArray(int size) {
            return new TouristsInfo[size];
        }
    };


}
