package com.ralrevel.price.data;

/**
 * One car in the personal car-source manager: its record id, state (status_type), title, owner's
 * phone, where and when it was registered, mileage (万公里) and when the record was made.
 */
public class CarManagerInfo {
    private String info_id;
    private int status_type;
    private String title;
    private String tel;
    private String location;
    private String reg_time;
    private String mile_age;
    private String create_time;

    public String getInfo_id() {
        return info_id;
    }

    public int getStatus_type() {
        return status_type;
    }

    public void setStatus_type(int status_type) {
        this.status_type = status_type;
    }

    public String getTitle() {
        return title;
    }

    public String getTel() {
        return tel;
    }

    public String getLocation() {
        return location;
    }

    public String getReg_time() {
        return reg_time;
    }

    public String getMile_age() {
        return mile_age;
    }

    public String getCreate_time() {
        return create_time;
    }
}
