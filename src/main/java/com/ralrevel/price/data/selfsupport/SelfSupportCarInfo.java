/*
 * Carries one self-support car listing: task id, link, picture, model name, registration date,
 * mileage, city, surface and interior values, work state, condition level and update time. It
 * implements Parcelable, so writeToParcel and the Parcel constructor must stay in lockstep. The
 * int task_id goes first, then the strings in one fixed order, and CREATOR rebuilds instances from
 * that stream.
 */
package com.ralrevel.price.data.selfsupport;

import android.os.Parcel;
import android.os.Parcelable;

public class SelfSupportCarInfo implements Parcelable {

    /**
     * Primitive int, so it reads as 0 when never set; the id has no null state.
     */
    private int task_id;

    private String link;

    private String pic_url;

    private String model_name;

    private String reg_date;

    /**
     * Stored as a String, so mileage arrives without any numeric check.
     */
    private String mileage;

    private String city_name;

    private String surface;

    private String interior;

    private String work_state;

    private String vehicle_condition_level;

    private String updated_at;

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getReg_date() {
        return reg_date;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getSurface() {
        return surface;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }

    public String getInterior() {
        return interior;
    }

    public void setInterior(String interior) {
        this.interior = interior;
    }

    public String getWork_state() {
        return work_state;
    }

    public void setWork_state(String work_state) {
        this.work_state = work_state;
    }

    public String getVehicle_condition_level() {
        return vehicle_condition_level;
    }

    public void setVehicle_condition_level(String vehicle_condition_level) {
        this.vehicle_condition_level = vehicle_condition_level;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public SelfSupportCarInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is task_id, link, pic_url, reg_date, mileage, city_name, surface, interior,
        // work_state, vehicle_condition_level, updated_at. The constructor below reads these
        // positions one to one, and a mismatch would shift every later value into the wrong field.
        dest.writeInt(this.task_id);
        dest.writeString(this.link);
        dest.writeString(this.pic_url);
        dest.writeString(this.reg_date);
        dest.writeString(this.mileage);
        dest.writeString(this.city_name);
        dest.writeString(this.surface);
        dest.writeString(this.interior);
        dest.writeString(this.work_state);
        dest.writeString(this.vehicle_condition_level);
        dest.writeString(this.updated_at);
    }

    /**
     * Called by CREATOR; it reads the int first because writeToParcel wrote it first, then each
     * string in the same sequence.
     */
    protected SelfSupportCarInfo(Parcel in) {
        this.task_id = in.readInt();
        this.link = in.readString();
        this.pic_url = in.readString();
        this.reg_date = in.readString();
        this.mileage = in.readString();
        this.city_name = in.readString();
        this.surface = in.readString();
        this.interior = in.readString();
        this.work_state = in.readString();
        this.vehicle_condition_level = in.readString();
        this.updated_at = in.readString();
    }

    /**
     * Android finds this field by name to rebuild instances, and newArray backs typed array reads
     * such as Parcel.createTypedArray.
     */
    public static final Parcelable.Creator<SelfSupportCarInfo> CREATOR = new Parcelable.Creator<SelfSupportCarInfo>() {
        @Override
        public SelfSupportCarInfo createFromParcel(Parcel source) {
            return new SelfSupportCarInfo(source);
        }

        @Override
        public SelfSupportCarInfo[] newArray(int size) {
            return new SelfSupportCarInfo[size];
        }
    };
}
