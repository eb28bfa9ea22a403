package com.ralrevel.price.data;

/**
 * 车况查询下单的回应：已有历史报告时给出报告地址与时间，否则给出新订单号
 */
public class VehicleOrder {
    private String order_id;
    private boolean history;
    private String report_url;
    private String timestamp;

    public String getOrder_id() {
        return order_id;
    }

    public boolean isHistory() {
        return history;
    }

    public String getReport_url() {
        return report_url;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
