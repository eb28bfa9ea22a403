package com.ralrevel.price.data;

import java.io.Serializable;
import java.util.List;

/**
 * VIN 识别或选定的车型，由 Gson 读出（键同字段名），作为粘性事件交给估价页。
 * minProYear、maxProYear 为估价页的里程与过户次数。
 */
public class CarModelInfo implements Serializable {
    private String vin;
    private int brandId;
    private int seriesId;
    private int modelId;
    private String modelName;
    private String modelPrice;
    private String minRegYear;
    private String maxRegYear;
    private int minProYear;
    private int maxProYear;
    private String marketDate;
    private String dischargeRtandard;
    private String stopMakeYear;
    private String model_gear;
    private String model_liter;
    private String fuel_type;
    private List<NetPic> net_pic;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelPrice() {
        return modelPrice;
    }

    public void setModelPrice(String modelPrice) {
        this.modelPrice = modelPrice;
    }

    public String getMinRegYear() {
        return minRegYear;
    }

    public void setMinRegYear(String minRegYear) {
        this.minRegYear = minRegYear;
    }

    public String getMaxRegYear() {
        return maxRegYear;
    }

    public void setMaxRegYear(String maxRegYear) {
        this.maxRegYear = maxRegYear;
    }

    public int getMinProYear() {
        return minProYear;
    }

    public int getMaxProYear() {
        return maxProYear;
    }

    public String getMarketDate() {
        return marketDate;
    }

    public void setMarketDate(String marketDate) {
        this.marketDate = marketDate;
    }

    public String getDischargeRtandard() {
        return dischargeRtandard;
    }

    public void setDischargeRtandard(String dischargeRtandard) {
        this.dischargeRtandard = dischargeRtandard;
    }

    public String getStopMakeYear() {
        return stopMakeYear;
    }

    public void setStopMakeYear(String stopMakeYear) {
        this.stopMakeYear = stopMakeYear;
    }

    public String getModel_gear() {
        return model_gear;
    }

    public void setModel_gear(String model_gear) {
        this.model_gear = model_gear;
    }

    public String getModel_liter() {
        return model_liter;
    }

    public void setModel_liter(String model_liter) {
        this.model_liter = model_liter;
    }

    public String getFuel_type() {
        return fuel_type;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    public List<NetPic> getNet_pic() {
        return net_pic;
    }

    public void setNet_pic(List<NetPic> net_pic) {
        this.net_pic = net_pic;
    }

    /** 车型的一张网络图片：原图与缩略图地址 */
    public static class NetPic implements Serializable {
        private String url;
        private String url_thumb;

        public String getUrl() {
            return url;
        }

        public String getUrl_thumb() {
            return url_thumb;
        }
    }
}
