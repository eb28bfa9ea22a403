package com.ralrevel.price.data;

/**
 * VIN 查询订单：状态、识别出的车型（data）与退款说明
 */
public class VinOrderInfo {
    private String order_id;
    private String vin;
    private int status;
    private String model_name;
    private String format_time;
    private String refund_msg;
    private boolean canDelete;
    private CarModelInfo data;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getFormat_time() {
        return format_time;
    }

    public void setFormat_time(String format_time) {
        this.format_time = format_time;
    }

    public String getRefund_msg() {
        return refund_msg;
    }

    public void setRefund_msg(String refund_msg) {
        this.refund_msg = refund_msg;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public CarModelInfo getData() {
        return data;
    }

    public void setData(CarModelInfo data) {
        this.data = data;
    }
}
