package com.ralrevel.price.data;

import java.util.List;

/**
 * 拍卖订单详情：状态（"1" 待支付）、扣除的保证金、拍卖平台、车辆、明细、客服与支付地址
 */
public class AuctionDetailInfo {
    private String status;
    private String status_msg;
    private String desc;
    private String deduction_bond;
    private String auctionPlat;
    private String carName;
    private String payUrl;
    private DetailBean customer;
    private List<DetailBean> detail;

    public String getStatus() {
        return status;
    }

    public String getStatus_msg() {
        return status_msg;
    }

    public String getDesc() {
        return desc;
    }

    public String getDeduction_bond() {
        return deduction_bond;
    }

    public String getAuctionPlat() {
        return auctionPlat;
    }

    public String getCarName() {
        return carName;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public DetailBean getCustomer() {
        return customer;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    /** 一行名称与取值（订单明细、客服电话） */
    public static class DetailBean {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
