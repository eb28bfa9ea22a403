package com.ralrevel.price.data;

/**
 * 车商圈一条动态的联系方式：店铺地址、微信号、电话
 */
public class PeerItemInfo {
    private String shop;
    private String wechat;
    private String tel;

    public String getShop() {
        return shop;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
