package com.ralrevel.price.data;

/**
 * 估价报告的分享信息：车商店名、车主信息与分享价
 */
public class ShareInfo {
    private String report_id;
    private String shop_name;
    private String owner_name;
    private String owner_tel;
    private String share_c2b_price;
    private String share_b2c_price;

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public String getOwner_tel() {
        return owner_tel;
    }

    public void setOwner_tel(String owner_tel) {
        this.owner_tel = owner_tel;
    }

    public String getShare_c2b_price() {
        return share_c2b_price;
    }

    public void setShare_c2b_price(String share_c2b_price) {
        this.share_c2b_price = share_c2b_price;
    }

    public String getShare_b2c_price() {
        return share_b2c_price;
    }

    public void setShare_b2c_price(String share_b2c_price) {
        this.share_b2c_price = share_b2c_price;
    }
}
