/*
 * Holds membership figures as parsed by name from JSON. The prices and the expire date are
 * strings; the counts and the enable value are ints that default to 0 when absent; there is also a
 * tip text. There is no logic beyond getters and setters.
 */
package com.ralrevel.price.data;

public class Membership {
    private String mtnc_price;
    private int pricing_count;
    private int vin_count;
    private String insurance_price;
    /**
     * Raw int code; no meaning is applied to it here.
     */
    private int enable;
    private String expire_date;

    private String tip;

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getInsurance_price() {
        return insurance_price;
    }

    public void setInsurance_price(String insurance_price) {
        this.insurance_price = insurance_price;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getVin_count() {
        return vin_count;
    }

    public void setVin_count(int vin_count) {
        this.vin_count = vin_count;
    }

    public int getPricing_count() {
        return pricing_count;
    }

    public void setPricing_count(int pricing_count) {
        this.pricing_count = pricing_count;
    }

    public String getMtnc_price() {
        return mtnc_price;
    }

    public void setMtnc_price(String mtnc_price) {
        this.mtnc_price = mtnc_price;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }
}
