/*
 * Holds a saved car-search condition: year, price, brand and city names, an id, a count, and the
 * chosen brand series and cities. Gson fills it by its SerializedName keys, and it passes between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must stay in step.
 * Both handle the seven strings first and then the two typed lists, in the same order. A field
 * added to one must be added at the same position in the other, or every later field is read
 * wrongly.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PersonalCarCondition implements Parcelable {

    @SerializedName("year")
    private String year;
    @SerializedName("price")
    private String price;
    @SerializedName("brand_name")
    private String brandName;
    @SerializedName("city_name")
    private String cityName;
    @SerializedName("year_name")
    private String yearName;
    @SerializedName("con_id")
    private String conId;
    /**
     * The count is carried as text, not as a number.
     */
    @SerializedName("count")
    private String count;
    /**
     * Both lists are rebuilt from a Parcel through their element types' CREATOR fields, so
     * BrandSeries and City must themselves be Parcelable.
     */
    @SerializedName("brand_ids")
    private List<BrandSeries> brandIds;
    @SerializedName("cities")
    private List<City> cities;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getYearName() {
        return yearName;
    }

    public void setYearName(String yearName) {
        this.yearName = yearName;
    }

    public String getConId() {
        return conId;
    }

    public void setConId(String conId) {
        this.conId = conId;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<BrandSeries> getBrandIds() {
        return brandIds;
    }

    public void setBrandIds(List<BrandSeries> brandIds) {
        this.brandIds = brandIds;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances. createFromParcel hands off to the
     * protected Parcel constructor, and newArray only allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<PersonalCarCondition> CREATOR = new Parcelable.Creator<PersonalCarCondition>() {
        @Override
        public PersonalCarCondition createFromParcel(Parcel source) {
            return new PersonalCarCondition(source);
        }

        @Override
        public PersonalCarCondition[] newArray(int size) {
            return new PersonalCarCondition[size];
        }
    };

    /**
     * A no-arg constructor that leaves every field null, for Gson and for callers that fill the
     * object through setters.
     */
    public PersonalCarCondition() {
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.year);
        dest.writeString(this.price);
        dest.writeString(this.brandName);
        dest.writeString(this.cityName);
        dest.writeString(this.yearName);
        dest.writeString(this.conId);
        dest.writeString(this.count);
        // writeTypedList writes the element count and then each element through its own
        // writeToParcel; a null list is written as a count of -1.
        dest.writeTypedList(this.brandIds);
        dest.writeTypedList(this.cities);
    }

    protected PersonalCarCondition(Parcel in) {
        this.year = in.readString();
        this.price = in.readString();
        this.brandName = in.readString();
        this.cityName = in.readString();
        this.yearName = in.readString();
        this.conId = in.readString();
        this.count = in.readString();
        // createTypedArrayList reads back what writeTypedList wrote, using each element type's
        // CREATOR, and returns null when the stored count was -1.
        this.brandIds = in.createTypedArrayList(BrandSeries.CREATOR);
        this.cities = in.createTypedArrayList(City.CREATOR);
    }

}
