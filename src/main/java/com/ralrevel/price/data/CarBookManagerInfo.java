/*
 * Carries brand codes, province and city ids, a user name and a list of IdNameItem price entries.
 * Gson's SerializedName maps these from JSON keys. The object prints through toString and can be
 * passed as a Parcel. writeToParcel and the Parcel constructor must agree on field order.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class CarBookManagerInfo implements Parcelable {
    @SerializedName("brands")
    private String[] brands;
    @SerializedName("prov_id")
    private String provId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("prices")
    private List<IdNameItem> prices;
    @SerializedName("city_id")
    private String cityId;

    public void setBrands(String[] brands) {
        this.brands = brands;
    }

    public String[] getBrands() {
        return brands;
    }

    public void setProvId(String provId) {
        this.provId = provId;
    }

    public String getProvId() {
        return provId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setPrices(List<IdNameItem> prices) {
        this.prices = prices;
    }

    public List<IdNameItem> getPrices() {
        return prices;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityId() {
        return cityId;
    }

    /**
     * The printed label is CarManagerBookInfo. Arrays.toString shows the brand entries rather than
     * the array identity, and String.valueOf prints a null prices list as null.
     */
    @Override
    public String toString() {
        return
                "CarManagerBookInfo{" +
                        "brands = '" + Arrays.toString(brands) + '\'' +
                        ",prov_id = '" + provId + '\'' +
                        ",user_name = '" + userName + '\'' +
                        ",prices = '" + String.valueOf(prices) + '\'' +
                        ",city_id = '" + cityId + '\'' +
                        "}";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(this.brands);
        dest.writeString(this.provId);
        dest.writeString(this.userName);
        dest.writeTypedList(this.prices);
        dest.writeString(this.cityId);
    }

    public CarBookManagerInfo() {
    }

    protected CarBookManagerInfo(Parcel in) {
        this.brands = in.createStringArray();
        this.provId = in.readString();
        this.userName = in.readString();
        // Since the list was written without class names, IdNameItem.CREATOR must be supplied to
        // rebuild each element; a -1 length comes back as null.
        this.prices = in.createTypedArrayList(IdNameItem.CREATOR);
        this.cityId = in.readString();
    }

    /**
     * Android finds this static field by name to unmarshal CarBookManagerInfo.
     */
    public static final Parcelable.Creator<CarBookManagerInfo> CREATOR = new Parcelable.Creator<CarBookManagerInfo>() {
        @Override
        public CarBookManagerInfo createFromParcel(Parcel source) {
            return new CarBookManagerInfo(source);
        }

        @Override
        public CarBookManagerInfo[] newArray(int size) {
            return new CarBookManagerInfo[size];
        }
    };
}
