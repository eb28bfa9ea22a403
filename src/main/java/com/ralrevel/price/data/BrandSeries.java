/*
 * Pairs a car brand with one of its series, with an id and a name for each. Gson's SerializedName
 * maps the fields to snake_case JSON keys, and the object can be passed as a Parcel. Identity
 * rests on the two ids only: equals and hashCode ignore the names. Two objects with the same ids
 * but different names therefore compare equal and collapse to one entry in a HashSet or map.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BrandSeries implements Parcelable {

    @SerializedName("brand_id")
    private int brandId;
    @SerializedName("series_id")
    private int seriesId;
    @SerializedName("brand_name")
    private String brandName;
    @SerializedName("series_name")
    private String seriesName;

    /**
     * Parameters are ordered brandId, brandName, seriesId, seriesName, which differs from both the
     * field order and the parcel order.
     */
    public BrandSeries(int brandId, String brandName, int seriesId, String seriesName) {
        this.brandId = brandId;
        this.seriesId = seriesId;
        this.brandName = brandName;
        this.seriesName = seriesName;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.brandId);
        dest.writeInt(this.seriesId);
        dest.writeString(this.brandName);
        dest.writeString(this.seriesName);
    }

    public BrandSeries() {
    }

    protected BrandSeries(Parcel in) {
        this.brandId = in.readInt();
        this.seriesId = in.readInt();
        this.brandName = in.readString();
        this.seriesName = in.readString();
    }

    public static final Creator<BrandSeries> CREATOR = new Creator<BrandSeries>() {
        @Override
        public BrandSeries createFromParcel(Parcel source) {
            return new BrandSeries(source);
        }

        @Override
        public BrandSeries[] newArray(int size) {
            return new BrandSeries[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BrandSeries that = (BrandSeries) o;

        if (brandId != that.brandId) return false;
        return seriesId == that.seriesId;
    }

    @Override
    public int hashCode() {
        // Combines the same two ids that equals compares with the usual 31 multiplier; for
        // example, brandId 2 and seriesId 5 give 31*2+5 = 67.
        int result = brandId;
        result = 31 * result + seriesId;
        return result;
    }
}
