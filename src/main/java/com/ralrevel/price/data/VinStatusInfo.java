package com.ralrevel.price.data;

/**
 * 输入 VIN 后的可查询状态：status 决定下一步（"3" 时 info 为已识别的车型），另有订单、价格、会员剩余次数与是否支持车况定价
 */
public class VinStatusInfo {
    private String status;
    private String order_id;
    private String price;
    private boolean vc_history;
    private CarModelInfo info;
    private Membership membership;

    public String getStatus() {
        return status;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPrice() {
        return price;
    }

    public boolean isVc_history() {
        return vc_history;
    }

    public CarModelInfo getInfo() {
        return info;
    }

    public Membership getMembership() {
        return membership;
    }
}
