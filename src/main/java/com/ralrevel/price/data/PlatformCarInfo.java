package com.ralrevel.price.data;

/**
 * 平台车源列表的一辆车；show_type 为 "2" 时是一张引导图（params）
 */
public class PlatformCarInfo {
    private String id;
    private String title;
    private String desc;
    private String picUrl;
    private String optimumImg;
    private String url;
    private String sourceName;
    private String modelId;
    private String carStatus;
    private double evalPrice;
    private int vpr;
    private String is_show;
    private String priceDesc;
    private String updateTime;
    private int type;
    private boolean is_has_video;
    private boolean stick;
    private String show_type;
    private GuideParams params;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getOptimumImg() {
        return optimumImg;
    }

    public void setOptimumImg(String optimumImg) {
        this.optimumImg = optimumImg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(String carStatus) {
        this.carStatus = carStatus;
    }

    public double getEvalPrice() {
        return evalPrice;
    }

    public void setEvalPrice(double evalPrice) {
        this.evalPrice = evalPrice;
    }

    public int getVpr() {
        return vpr;
    }

    public void setVpr(int vpr) {
        this.vpr = vpr;
    }

    public String getIs_show() {
        return is_show;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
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

    public String getShow_type() {
        return show_type;
    }

    public void setShow_type(String show_type) {
        this.show_type = show_type;
    }

    public GuideParams getParams() {
        return params;
    }

    public void setParams(GuideParams params) {
        this.params = params;
    }
}
