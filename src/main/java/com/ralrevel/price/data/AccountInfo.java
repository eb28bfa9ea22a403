/*
 * Holds account status values in plain fields with a getter and setter for each and no logic of
 * its own, so any checks on expiry or permissions happen in the callers.
 */
package com.ralrevel.price.data;

/**
 * 账户信息
 */
public class AccountInfo {
    private int code;
    /**
     * Both day counts start at -2 rather than Java's default 0, so an instance whose setters were
     * never called reports -2 for each.
     */
    private int available_days = -2;//可用天数
    private int vin_available_days = -2;//VIN信息使用天数
    private boolean has_vin;  //是否有查询VIN信息的权限
    /**
     * These three flags and expired default to false until set.
     */
    private boolean free_user;
    private boolean has_car;
    private boolean expired;

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getAvailable_days() {
        return available_days;
    }

    public void setAvailable_days(int available_days) {
        this.available_days = available_days;
    }

    public int getVin_available_days() {
        return vin_available_days;
    }

    public void setVin_available_days(int vin_available_days) {
        this.vin_available_days = vin_available_days;
    }

    public boolean isHas_vin() {
        return has_vin;
    }

    public void setHas_vin(boolean has_vin) {
        this.has_vin = has_vin;
    }

    public boolean isFree_user() {
        return free_user;
    }

    public void setFree_user(boolean free_user) {
        this.free_user = free_user;
    }

    public boolean isHas_car() {
        return has_car;
    }

    public void setHas_car(boolean has_car) {
        this.has_car = has_car;
    }

}
