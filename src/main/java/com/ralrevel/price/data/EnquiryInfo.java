package com.ralrevel.price.data;

/**
 * 我的批发车辆（询价车源）的一条
 */
public class EnquiryInfo {
    private String car_id;
    private String vin;
    private String model_name;
    private String desc;
    private String pic;
    private String price;
    private String priceTalk;
    private String priceDesc;
    private String create_time;
    private String bid_count;
    private String browse_statistics;
    private String status;
    private int type;
    private boolean is_has_video;
    private boolean stick;

    public String getCar_id() {
        return car_id;
    }

    public void setCar_id(String car_id) {
        this.car_id = car_id;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceTalk() {
        return priceTalk;
    }

    public void setPriceTalk(String priceTalk) {
        this.priceTalk = priceTalk;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getBid_count() {
        return bid_count;
    }

    public void setBid_count(String bid_count) {
        this.bid_count = bid_count;
    }

    public String getBrowse_statistics() {
        return browse_statistics;
    }

    public void setBrowse_statistics(String browse_statistics) {
        this.browse_statistics = browse_statistics;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isIs_has_video() {
        return is_has_video;
    }

    public void setIs_has_video(boolean is_has_video) {
        this.is_has_video = is_has_video;
    }

    public boolean isStick() {
        return stick;
    }

    public void setStick(boolean stick) {
        this.stick = stick;
    }
}
