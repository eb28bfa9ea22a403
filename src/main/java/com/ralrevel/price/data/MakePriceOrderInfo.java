package com.ralrevel.price.data;

/**
 * 估价订单：状态（1 待支付，-4 交易关闭 …）、车型、下单时间、状态标签颜色与重新估价所用的参数
 */
public class MakePriceOrderInfo {
    private String order_id;
    private int status;
    private String model_name;
    private String format_time;
    private String stroke_color;
    private String solid_color;
    private String params;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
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

    public String getStroke_color() {
        return stroke_color;
    }

    public void setStroke_color(String stroke_color) {
        this.stroke_color = stroke_color;
    }

    public String getSolid_color() {
        return solid_color;
    }

    public void setSolid_color(String solid_color) {
        this.solid_color = solid_color;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
