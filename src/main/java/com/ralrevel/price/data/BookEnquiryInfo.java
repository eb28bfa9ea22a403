package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 求购（订阅询价）条件：车龄、里程、颜色、变速箱、排放标准、车况与品牌车系，经 Intent 传递
 */
public class BookEnquiryInfo implements Parcelable {
    private String year = "";
    private String mile = "";
    private String color = "";
    private String gear = "";
    private String discharge = "";
    private String status = "";
    private String brand_id = "";
    private String brand_name = "";
    private String series_id = "";
    private String series_name = "";
    private java.util.List<com.ralrevel.price.data.City> area;
    private String car_name = "";

    public BookEnquiryInfo() {
    }

    public java.util.List<com.ralrevel.price.data.City> getArea() {
        return area;
    }

    public void setArea(java.util.List<com.ralrevel.price.data.City> area) {
        this.area = area;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMile() {
        return mile;
    }

    public void setMile(String mile) {
        this.mile = mile;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getGear() {
        return gear;
    }

    public void setGear(String gear) {
        this.gear = gear;
    }

    public String getDischarge() {
        return discharge;
    }

    public void setDischarge(String discharge) {
        this.discharge = discharge;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getCar_name() {
        return car_name;
    }

    public void setCar_name(String car_name) {
        this.car_name = car_name;
    }

    protected BookEnquiryInfo(Parcel in) {
        year = in.readString();
        mile = in.readString();
        color = in.readString();
        gear = in.readString();
        discharge = in.readString();
        status = in.readString();
        brand_id = in.readString();
        brand_name = in.readString();
        series_id = in.readString();
        series_name = in.readString();
        car_name = in.readString();
        area = in.createTypedArrayList(com.ralrevel.price.data.City.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(year);
        dest.writeString(mile);
        dest.writeString(color);
        dest.writeString(gear);
        dest.writeString(discharge);
        dest.writeString(status);
        dest.writeString(brand_id);
        dest.writeString(brand_name);
        dest.writeString(series_id);
        dest.writeString(series_name);
        dest.writeString(car_name);
        dest.writeTypedList(area);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookEnquiryInfo> CREATOR = new Creator<BookEnquiryInfo>() {
        @Override
        public BookEnquiryInfo createFromParcel(Parcel in) {
            return new BookEnquiryInfo(in);
        }

        @Override
        public BookEnquiryInfo[] newArray(int size) {
            return new BookEnquiryInfo[size];
        }
    };
}
