/*
 * A plain holder for brand and series ids, an engine-number flag and three strings. It has no
 * annotations, so a reflective mapper such as Gson would match JSON keys to these exact field
 * names.
 */
package com.ralrevel.price.data;

public class VehicleSupport {
    /**
     * Primitive ints default to 0 when unset.
     */
    private int brand_id;
    private int series_id;
    private boolean need_engine_no;
    private String price_msg;
    private String engine_tip;
    private String recharge_url;

    public int getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public int getSeries_id() {
        return series_id;
    }

    public void setSeries_id(int series_id) {
        this.series_id = series_id;
    }

    /**
     * The boolean getter uses the is prefix; the field defaults to false.
     */
    public boolean isNeed_engine_no() {
        return need_engine_no;
    }

    public void setNeed_engine_no(boolean need_engine_no) {
        this.need_engine_no = need_engine_no;
    }

    public String getPrice_msg() {
        return price_msg;
    }

    public void setPrice_msg(String price_msg) {
        this.price_msg = price_msg;
    }

    public String getEngine_tip() {
        return engine_tip;
    }

    public void setEngine_tip(String engine_tip) {
        this.engine_tip = engine_tip;
    }

    public String getRecharge_url() {
        return recharge_url;
    }

    public void setRecharge_url(String recharge_url) {
        this.recharge_url = recharge_url;
    }
}
