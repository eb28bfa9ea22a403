/*
 * Holds the detail of one clue: ids, plate data, service contact and price strings paired with key
 * fields, a prompt message, two lists of Item rows, and two int flags for GPS and car detention.
 * Gson fills it from JSON by the @SerializedName keys, and it is passed between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must keep the same field order, and
 * the two lists rely on Item being Parcelable with its own CREATOR.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClueDetail implements Parcelable {
    @SerializedName("id")
    private String id;
    @SerializedName("plate_num")
    private String plateNum;
    @SerializedName("plate_key")
    private String plateKey;
    @SerializedName("service_tel")
    private String serviceTel;
    @SerializedName("service_key")
    private String serviceKey;
    /**
     * The JSON key clue_user_num maps to clueUsernum, with a lowercase n, so accessor names follow
     * the Java field rather than the key.
     */
    @SerializedName("clue_user_num")
    private String clueUsernum;
    @SerializedName("price")
    private String price;
    @SerializedName("service_price_key")
    private String servicePricekey;
    @SerializedName("service_price")
    private String servicePrice;
    @SerializedName("price_key")
    private String pricekey;
    @SerializedName("prompt_message")
    private String promptMessage;
    /**
     * detail and expand hold the same Item type; the parcel writes detail before expand, so the
     * reader must keep that order.
     */
    @SerializedName("detail")
    private List<Item> detail;
    @SerializedName("expand")
    private List<Item> expand;

    /**
     * Ints rather than booleans, so the JSON value is kept as sent, and a missing key leaves 0.
     */
    @SerializedName("need_add_gps")
    private int needAddGps;

    @SerializedName("need_detain_car")
    private int needDetainCar;

    public int getNeedAddGps() {
        return needAddGps;
    }

    public void setNeedAddGps(int needAddGps) {
        this.needAddGps = needAddGps;
    }

    public int getNeedDetainCar() {
        return needDetainCar;
    }

    public void setNeedDetainCar(int needDetainCar) {
        this.needDetainCar = needDetainCar;
    }

    public String getServicePricekey() {
        return servicePricekey;
    }

    public void setServicePricekey(String servicePricekey) {
        this.servicePricekey = servicePricekey;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }

    public String getClueUsernum() {
        return clueUsernum;
    }

    public void setClueUsernum(String clueUsernum) {
        this.clueUsernum = clueUsernum;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPricekey() {
        return pricekey;
    }

    public void setPricekey(String pricekey) {
        this.pricekey = pricekey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getPlateKey() {
        return plateKey;
    }

    public void setPlateKey(String plateKey) {
        this.plateKey = plateKey;
    }

    public String getServiceTel() {
        return serviceTel;
    }

    public void setServiceTel(String serviceTel) {
        this.serviceTel = serviceTel;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }

    public String getPromptMessage() {
        return promptMessage;
    }

    public void setPromptMessage(String promptMessage) {
        this.promptMessage = promptMessage;
    }

    public List<Item> getDetail() {
        return detail;
    }

    public void setDetail(List<Item> detail) {
        this.detail = detail;
    }

    public List<Item> getExpand() {
        return expand;
    }

    public void setExpand(List<Item> expand) {
        this.expand = expand;
    }

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument one; Gson
     * and plain construction use this.
     */
    public ClueDetail() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.plateNum);
        dest.writeString(this.plateKey);
        dest.writeString(this.serviceTel);
        dest.writeString(this.serviceKey);
        dest.writeString(this.clueUsernum);
        dest.writeString(this.price);
        dest.writeInt(this.needAddGps);
        dest.writeInt(this.needDetainCar);


        dest.writeString(this.servicePricekey);
        dest.writeString(this.servicePrice);
        dest.writeString(this.pricekey);
        dest.writeString(this.promptMessage);
        // writeTypedList writes a length and then each Item; a null list is written as -1 and
        // comes back as null from createTypedArrayList.
        dest.writeTypedList(this.detail);
        dest.writeTypedList(this.expand);
    }

    /**
     * Reads values back in write order: seven strings, two ints, four strings, then the two lists.
     */
    protected ClueDetail(Parcel in) {
        this.id = in.readString();
        this.plateNum = in.readString();
        this.plateKey = in.readString();
        this.serviceTel = in.readString();
        this.serviceKey = in.readString();
        this.clueUsernum = in.readString();
        this.price = in.readString();
        this.needAddGps = in.readInt();
        this.needDetainCar = in.readInt();

        this.servicePricekey = in.readString();
        this.servicePrice = in.readString();
        this.pricekey = in.readString();
        this.promptMessage = in.readString();
        // Item.CREATOR builds each element; an empty list that was written comes back as an empty
        // ArrayList.
        this.detail = in.createTypedArrayList(Item.CREATOR);
        this.expand = in.createTypedArrayList(Item.CREATOR);
    }

    /**
     * Android finds this field by name when rebuilding ClueDetail objects from a Parcel.
     */
    public static final Creator<ClueDetail> CREATOR = new Creator<ClueDetail>() {
        @Override
        public ClueDetail createFromParcel(Parcel source) {
            return new ClueDetail(source);
        }

        @Override
        public ClueDetail[] newArray(int size) {
            return new ClueDetail[size];
        }
    };
}
