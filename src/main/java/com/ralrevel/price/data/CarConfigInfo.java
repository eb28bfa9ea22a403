package com.ralrevel.price.data;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * 参与配置对比的一个车型及其配置项名称
 */
public class CarConfigInfo {
    @SerializedName("brand_id")
    private int brandId;
    @SerializedName("series_id")
    private int seriesId;
    @SerializedName("model_id")
    private int modelId;
    private String name;
    private String price;
    @SerializedName("min_reg_year")
    private int minRegYear;
    @SerializedName("max_reg_year")
    private int maxRegYear;
    @SerializedName("stop_make_year")
    private String stopMakeYear;
    @SerializedName("discharge_standard")
    private String dischargeRtandard;
    @SerializedName("market_date")
    private String marketDate;
    @SerializedName("parameters")
    private List<String> configs;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getMinRegYear() {
        return minRegYear;
    }

    public void setMinRegYear(int minRegYear) {
        this.minRegYear = minRegYear;
    }

    public int getMaxRegYear() {
        return maxRegYear;
    }

    public void setMaxRegYear(int maxRegYear) {
        this.maxRegYear = maxRegYear;
    }

    public String getStopMakeYear() {
        return stopMakeYear;
    }

    public void setStopMakeYear(String stopMakeYear) {
        this.stopMakeYear = stopMakeYear;
    }

    public String getDischargeRtandard() {
        return dischargeRtandard;
    }

    public void setDischargeRtandard(String dischargeRtandard) {
        this.dischargeRtandard = dischargeRtandard;
    }

    public String getMarketDate() {
        return marketDate;
    }

    public void setMarketDate(String marketDate) {
        this.marketDate = marketDate;
    }

    public List<String> getConfigs() {
        return configs;
    }

    public void setConfigs(List<String> configs) {
        this.configs = configs;
    }
}
