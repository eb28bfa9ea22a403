/*
 * Holds one car source entry as eleven string fields, filled from JSON by Gson through the
 * @SerializedName keys or through the setters, and passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor move all eleven fields in one fixed order,
 * and CREATOR is what the platform calls to rebuild instances. Prices, mileage and dates all stay
 * strings with no parsing.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CarSourceInfo implements Parcelable {

    /**
     * Each annotation names the JSON key Gson reads for the field below it, so the Java name can
     * differ from the key, as mile_age maps to mileAge.
     */
    @SerializedName("mile_age")
    private String mileAge;
    @SerializedName("car_name")
    private String carName;
    @SerializedName("reg_date")
    private String regDate;
    @SerializedName("new_car_price")
    private String newCarPrice;
    @SerializedName("city_name")
    private String cityName;
    @SerializedName("model_price")
    private String modelPrice;
    @SerializedName("price")
    private String price;
    @SerializedName("create_date")
    private String createDate;
    @SerializedName("car_id")
    private String carId;
    @SerializedName("tel")
    private String tel;
    @SerializedName("brandpic")
    private String brandpic;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getBrandpic() {
        return brandpic;
    }

    public void setBrandpic(String brandpic) {
        this.brandpic = brandpic;
    }

    public void setMileAge(String mileAge){
        this.mileAge = mileAge;
    }
    public String getMileAge(){
        return this.mileAge;
    }
    public void setCarName(String carName){
        this.carName = carName;
    }
    public String getCarName(){
        return this.carName;
    }
    public void setRegDate(String regDate){
        this.regDate = regDate;
    }
    public String getRegDate(){
        return this.regDate;
    }
    public void setNewCarPrice(String newCarPrice){
        this.newCarPrice = newCarPrice;
    }
    public String getNewCarPrice(){
        return this.newCarPrice;
    }
    public void setCityName(String cityName){
        this.cityName = cityName;
    }
    public String getCityName(){
        return this.cityName;
    }
    public void setModelPrice(String modelPrice){
        this.modelPrice = modelPrice;
    }
    public String getModelPrice(){
        return this.modelPrice;
    }
    public void setPrice(String price){
        this.price = price;
    }
    public String getPrice(){
        return this.price;
    }
    public void setCreateDate(String createDate){
        this.createDate = createDate;
    }
    public String getCreateDate(){
        return this.createDate;
    }
    public void setCarId(String carId){
        this.carId = carId;
    }
    public String getCarId(){
        return this.carId;
    }

    /**
     * Lists nine of the eleven fields under their JSON key names; tel and brandpic are not
     * included in the output.
     */
    @Override
    public String toString() {
        return "CarSourceInfo{" +
                "mile_age = '" + mileAge + '\'' +
                ",car_name = '" + carName + '\'' +
                ",reg_date = '" + regDate + '\'' +
                ",new_car_price = '" + newCarPrice + '\'' +
                ",city_name = '" + cityName + '\'' +
                ",model_price = '" + modelPrice + '\'' +
                ",price = '" + price + '\'' +
                ",create_date = '" + createDate + '\'' +
                ",car_id = '" + carId + '\'' +
                "}";
    }

    /**
     * Declaring the Parcel constructor removes Java's implicit no-argument constructor, so this
     * one is needed for plain new CarSourceInfo() calls, and Gson uses it when one exists.
     */
    public CarSourceInfo() {

    }

    /**
     * Zero tells the platform the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format: the Parcel constructor reads in exactly this order,
     * mileAge first and brandpic last, so adding, removing or reordering a field must be done in
     * both places or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mileAge);
        dest.writeString(this.carName);
        dest.writeString(this.regDate);
        dest.writeString(this.newCarPrice);
        dest.writeString(this.cityName);
        dest.writeString(this.modelPrice);
        dest.writeString(this.price);
        dest.writeString(this.createDate);
        dest.writeString(this.carId);
        dest.writeString(this.tel);
        dest.writeString(this.brandpic);
    }

    /**
     * Mirror of writeToParcel; each readString consumes the next value written, so the eleventh
     * read fills brandpic correctly only if exactly ten strings were written before it.
     */
    protected CarSourceInfo(Parcel in) {
        this.mileAge = in.readString();
        this.carName = in.readString();
        this.regDate = in.readString();
        this.newCarPrice = in.readString();
        this.cityName = in.readString();
        this.modelPrice = in.readString();
        this.price = in.readString();
        this.createDate = in.readString();
        this.carId = in.readString();
        this.tel = in.readString();
        this.brandpic = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild CarSourceInfo objects from a
     * Parcel and to size arrays of them.
     */
    public static final Creator<CarSourceInfo> CREATOR = new Creator<CarSourceInfo>() {
        @Override
        public CarSourceInfo createFromParcel(Parcel source) {
            return new CarSourceInfo(source);
        }

        @Override
        public CarSourceInfo[] newArray(int size) {
            return new CarSourceInfo[size];
        }
    };
}
