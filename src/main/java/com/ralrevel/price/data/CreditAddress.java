package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个线下网点：名称、地址、电话、营业时间、距离与经纬度
 */
public class CreditAddress implements Parcelable {
    private String name;
    private String address;
    private String phone;
    private String hours;
    private String distance;
    private double lat;
    private double lng;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getHours() {
        return hours;
    }

    public String getDistance() {
        return distance;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    protected CreditAddress(Parcel in) {
        name = in.readString();
        address = in.readString();
        phone = in.readString();
        hours = in.readString();
        distance = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(hours);
        dest.writeString(distance);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CreditAddress> CREATOR = new Creator<CreditAddress>() {
        @Override
        public CreditAddress createFromParcel(Parcel in) {
            return new CreditAddress(in);
        }

        @Override
        public CreditAddress[] newArray(int size) {
            return new CreditAddress[size];
        }
    };
}
