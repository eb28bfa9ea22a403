package com.ralrevel.price.data.sellhelp;

/**
 * 我的帮卖车辆：车型、价格、是否已售与说明、详情地址
 */
public class MySellHelpInfo {
    private String sell_id;
    private String car_id;
    private String model_name;
    private String img_url;
    private String price;
    private String orig_price;
    private String time;
    private String sold_msg;
    private String url;
    private boolean sold;

    public String getSell_id() {
        return sell_id;
    }

    public void setSell_id(String sell_id) {
        this.sell_id = sell_id;
    }

    public String getCar_id() {
        return car_id;
    }

    public void setCar_id(String car_id) {
        this.car_id = car_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrig_price() {
        return orig_price;
    }

    public void setOrig_price(String orig_price) {
        this.orig_price = orig_price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSold_msg() {
        return sold_msg;
    }

    public void setSold_msg(String sold_msg) {
        this.sold_msg = sold_msg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSold() {
        return sold;
    }

    public void setSold(boolean sold) {
        this.sold = sold;
    }
}
