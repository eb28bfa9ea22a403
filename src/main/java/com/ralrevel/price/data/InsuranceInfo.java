package com.ralrevel.price.data;

/**
 * 出险（保险记录）查询订单：车辆信息、状态（3/5/6 已出报告）、退款说明与是否已写作业日志
 */
public class InsuranceInfo {
    private String order_id;
    private String vin;
    private String car_no;
    private String engine_no;
    private String registerPic;
    private int status;
    private int type;
    private String title;
    private String desc;
    private String series_name;
    private String format_time;
    private String refundMsg;
    private Boolean is_record;
    private boolean canDelete;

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

    public String getCar_no() {
        return car_no;
    }

    public void setCar_no(String car_no) {
        this.car_no = car_no;
    }

    public String getEngine_no() {
        return engine_no;
    }

    public void setEngine_no(String engine_no) {
        this.engine_no = engine_no;
    }

    public String getRegisterPic() {
        return registerPic;
    }

    public void setRegisterPic(String registerPic) {
        this.registerPic = registerPic;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getFormat_time() {
        return format_time;
    }

    public void setFormat_time(String format_time) {
        this.format_time = format_time;
    }

    public String getRefundMsg() {
        return refundMsg;
    }

    public void setRefundMsg(String refundMsg) {
        this.refundMsg = refundMsg;
    }

    public Boolean getIs_record() {
        return is_record;
    }

    public void setIs_record(Boolean is_record) {
        this.is_record = is_record;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }
}
