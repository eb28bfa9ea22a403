package com.ralrevel.price.data;

/**
 * 车辆历史（车况）查询订单：车辆与估价所需的车型、上牌、城市、里程，状态码、说明与可显示的按钮
 */
public class CarHisOrderInfo {
    private String order_id;
    private String vin;
    private String engine_no;
    private String car_no;
    private int status;
    private String order_msg;
    private String refund_msg;
    private String update_time;
    private String model_name;
    private String brand_id;
    private String series_id;
    private String model_id;
    private String reg_date;
    private String city_id;
    private String mile_age;
    private String report_url;
    private String city_name;
    private String min_reg_year;
    private String max_reg_year;
    private boolean canDelete;
    private ShowButton show_button;

    public String getOrder_id() {
        return order_id;
    }

    public String getVin() {
        return vin;
    }

    public String getEngine_no() {
        return engine_no;
    }

    public String getCar_no() {
        return car_no;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrder_msg() {
        return order_msg;
    }

    public String getRefund_msg() {
        return refund_msg;
    }
    public void setRefund_msg(String refund_msg) { this.refund_msg = refund_msg; }

    public String getUpdate_time() {
        return update_time;
    }

    public String getModel_name() {
        return model_name;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public String getSeries_id() {
        return series_id;
    }

    public String getModel_id() {
        return model_id;
    }

    public String getReg_date() {
        return reg_date;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getMile_age() {
        return mile_age;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public ShowButton getShow_button() {
        return show_button;
    }

    /** 订单上的按钮：show_type 为 1 时是“上传图片”，否则显示 name */
    public static class ShowButton {
        private int show_type;
        private String name;
        private String url;
        private com.ralrevel.kotlin.data.Zhugeio zhugeio;

        public String getUrl() { return url; }

        public com.ralrevel.kotlin.data.Zhugeio getZhugeio() { return zhugeio; }

        public int getShow_type() {
            return show_type;
        }

        public String getName() {
            return name;
        }
    }

    public void setEngine_no(String engine_no) { this.engine_no = engine_no; }

    public String getReport_url() { return report_url; }

    public String getCity_name() { return city_name; }

    public String getMin_reg_year() { return min_reg_year; }

    public String getMax_reg_year() { return max_reg_year; }
}
