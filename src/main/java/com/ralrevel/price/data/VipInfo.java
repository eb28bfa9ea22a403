/*
 * Holds membership counters and two strings, parceled for passing between Android components.
 * writeToParcel writes three ints and then two strings, and the Parcel constructor reads them back
 * in that same order. Any field change must therefore touch both methods together.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述: 会员信息
 */
public class VipInfo implements Parcelable {
    //是否开启vin检车和二手车估价
    private int enable;
    //vin检车剩余次数
    private int vin_count;
    //二手车估价剩余次数
    private int pricing_count;
    //保养服务价格
    private String mtnc_price;
    //到期时间
    private String expire_date;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getVin_count() {
        return vin_count;
    }

    public void setVin_count(int vin_count) {
        this.vin_count = vin_count;
    }

    public int getPricing_count() {
        return pricing_count;
    }

    public void setPricing_count(int pricing_count) {
        this.pricing_count = pricing_count;
    }

    public String getMtnc_price() {
        return mtnc_price;
    }

    public void setMtnc_price(String mtnc_price) {
        this.mtnc_price = mtnc_price;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    /**
     * The ints go first and the strings after. Changing this order without mirroring it in
     * VipInfo(Parcel) misaligns every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.enable);
        dest.writeInt(this.vin_count);
        dest.writeInt(this.pricing_count);
        dest.writeString(this.mtnc_price);
        dest.writeString(this.expire_date);
    }

    /**
     * Leaves the counts at 0 and the strings null until they are set.
     */
    public VipInfo() {
    }

    protected VipInfo(Parcel in) {
        this.enable = in.readInt();
        this.vin_count = in.readInt();
        this.pricing_count = in.readInt();
        this.mtnc_price = in.readString();
        this.expire_date = in.readString();
    }

    /**
     * The static field Android requires by name to rebuild a VipInfo from a Parcel.
     */
    public static final Creator<VipInfo> CREATOR = new Creator<VipInfo>() {
        @Override
        public VipInfo createFromParcel(Parcel source) {
            return new VipInfo(source);
        }

        @Override
        public VipInfo[] newArray(int size) {
            return new VipInfo[size];
        }
    };

    /**
     * No file descriptors are parceled, so this returns 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
