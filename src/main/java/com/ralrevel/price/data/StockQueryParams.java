/*
 * Bundles the brand, series, model name, city, province, selection name, URL and tab flag of a
 * stock query, and can be passed between Android components as a Parcel. equals and hashCode use
 * only brand, series, modeName, city, prov and selectName. Two queries that differ only in ts or
 * url therefore count as the same key in a HashSet or HashMap.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class StockQueryParams implements Parcelable {
    private int brand;
    private int series;
    private String modeName;
    private int city;
    private int prov;
    private String selectName;
    private String url;

    //tab标志
    private String ts;

    public int getBrand() {
        return brand;
    }

    public void setBrand(int brand) {
        this.brand = brand;
    }

    public int getSeries() {
        return series;
    }

    public void setSeries(int series) {
        this.series = series;
    }

    public String getModeName() {
        return modeName;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public int getProv() {
        return prov;
    }

    public void setProv(int prov) {
        this.prov = prov;
    }

    public String getSelectName() {
        return selectName;
    }

    public void setSelectName(String selectName) {
        this.selectName = selectName;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StockQueryParams that = (StockQueryParams) o;
        return brand == that.brand &&
                series == that.series &&
                Objects.equals(modeName, that.modeName) &&
                city == that.city &&
                prov == that.prov &&
                Objects.equals(selectName, that.selectName);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the six fields that equals compares, so equal objects get equal hash
        // codes; adding a field to one method but not the other breaks HashMap and HashSet
        // lookups.
        return Objects.hash(brand, series, modeName, city, prov, selectName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unlike equals, the parcel carries all eight fields, ts and url included, in this order,
        // and the Parcel constructor must read them back identically.
        dest.writeInt(this.brand);
        dest.writeInt(this.series);
        dest.writeString(this.modeName);
        dest.writeInt(this.city);
        dest.writeInt(this.prov);
        dest.writeString(this.selectName);
        dest.writeString(this.ts);
        dest.writeString(this.url);
    }

    public StockQueryParams() {
    }

    protected StockQueryParams(Parcel in) {
        this.brand = in.readInt();
        this.series = in.readInt();
        this.modeName = in.readString();
        this.city = in.readInt();
        this.prov = in.readInt();
        this.selectName = in.readString();
        this.ts = in.readString();
        this.url = in.readString();
    }

    /**
     * Android finds this field by name to recreate instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<StockQueryParams> CREATOR = new Parcelable.Creator<StockQueryParams>() {
        @Override
        public StockQueryParams createFromParcel(Parcel source) {
            return new StockQueryParams(source);
        }

        @Override
        public StockQueryParams[] newArray(int size) {
            return new StockQueryParams[size];
        }
    };
}
