package com.ralrevel.price.data;

/**
 * 事故记录查询订单：车辆、状态码与退款说明
 */
public class Accident {
    private String order_id;
    private String vin;
    private String engine_no;
    private String title;
    private String timestamp;
    private int status;
    private String refund_msg;
    private String register_date;
    private String register_pic;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getEngine_no() {
        return engine_no;
    }

    public void setEngine_no(String engine_no) {
        this.engine_no = engine_no;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRefund_msg() {
        return refund_msg;
    }

    public void setRefund_msg(String refund_msg) {
        this.refund_msg = refund_msg;
    }

    public String getRegister_date() { return register_date; }

    public String getRegister_pic() { return register_pic; }
}
