/*
 * Represents a city with its province, plate prefixes and an initial, and travels between Android
 * components as a Parcelable. Identity rests only on city_id and prov_id: equals and hashCode
 * ignore names and codes, so a City built with the two-int constructor matches a fully filled
 * record with the same ids in a list search or hash set. toString returns only city_name.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

public class City implements Parcelable {
    /**
     * Sets only the two ids that equals compares and leaves every string field null; such an
     * object still equals any City with the same two ids.
     */
    public City(int city_id,int prov_id) {
        this.city_id = city_id;
        this.prov_id = prov_id;
    }
    /**
     * Fields are package-private, so other classes in this package can reach them without the
     * accessors.
     */
    int city_id;
    String city_name;
    int prov_id;
    String prov_name;
    String city_code;
    String plate_prefix;
    String all_plate_prefix;
    String initial;

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public int getProv_id() {
        return prov_id;
    }

    public void setProv_id(int prov_id) {
        this.prov_id = prov_id;
    }

    public String getProv_name() {
        return prov_name;
    }

    public void setProv_name(String prov_name) {
        this.prov_name = prov_name;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getPlate_prefix() {
        return plate_prefix;
    }

    public void setPlate_prefix(String plate_prefix) {
        this.plate_prefix = plate_prefix;
    }

    public String getAll_plate_prefix() {
        return all_plate_prefix;
    }

    public void setAll_plate_prefix(String all_plate_prefix) {
        this.all_plate_prefix = all_plate_prefix;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public City(int city_id, String city_name, int prov_id, String prov_name) {
        this.city_id = city_id;
        this.city_name = city_name;
        this.prov_id = prov_id;
        this.prov_name = prov_name;
    }

    public City() {
    }

    /**
     * Returns city_name as is, so the result is null for objects built by the two-int or
     * no-argument constructor.
     */
    @Override
    public String toString() {
        return city_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes two ints and six strings in a fixed order that the Parcel constructor must read back
     * identically; an int read where a string was written would shift every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.city_id);
        dest.writeString(this.city_name);
        dest.writeInt(this.prov_id);
        dest.writeString(this.prov_name);
        dest.writeString(this.city_code);
        dest.writeString(this.plate_prefix);
        dest.writeString(this.all_plate_prefix);
        dest.writeString(this.initial);
    }

    protected City(Parcel in) {
        this.city_id = in.readInt();
        this.city_name = in.readString();
        this.prov_id = in.readInt();
        this.prov_name = in.readString();
        this.city_code = in.readString();
        this.plate_prefix = in.readString();
        this.all_plate_prefix = in.readString();
        this.initial = in.readString();
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            return new City(source);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        City city = (City) o;

        if (city_id != city.city_id) return false;
        return prov_id == city.prov_id;
    }

    @Override
    public int hashCode() {
        int result = city_id;
        result = 31 * result + prov_id;
        return result;
    }
}
