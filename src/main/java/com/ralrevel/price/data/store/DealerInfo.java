package com.ralrevel.price.data.store;

/**
 * 直营店/车商列表的一家：名称、地址、商家指数、主营、在售数量与品牌、是否置顶与认证
 */
public class DealerInfo {
    private String dealer_name;
    private String address;
    private String detail_url;
    private String score;
    private String manage;
    private String onsale_count;
    private String onsale_brands;
    private String is_top;
    private String is_certified;

    public String getDealer_name() {
        return dealer_name;
    }

    public void setDealer_name(String dealer_name) {
        this.dealer_name = dealer_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getManage() {
        return manage;
    }

    public void setManage(String manage) {
        this.manage = manage;
    }

    public String getOnsale_count() {
        return onsale_count;
    }

    public void setOnsale_count(String onsale_count) {
        this.onsale_count = onsale_count;
    }

    public String getOnsale_brands() {
        return onsale_brands;
    }

    public void setOnsale_brands(String onsale_brands) {
        this.onsale_brands = onsale_brands;
    }

    public String getIs_top() {
        return is_top;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    public String getIs_certified() {
        return is_certified;
    }

    public void setIs_certified(String is_certified) {
        this.is_certified = is_certified;
    }
}
