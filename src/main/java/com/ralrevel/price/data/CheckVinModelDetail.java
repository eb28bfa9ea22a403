package com.ralrevel.price.data;

import java.util.List;

/**
 * 发车时核对 VIN 与车型的接口回应（整段由 Gson 读出，交给界面的 showVinDetail）：VIN 译出的品牌、车系，
 * 与它可能是的车型（不止一款时，由 model-diff-config 的区分配置选定）
 */
public class CheckVinModelDetail {
    private String vin;
    private int brand_id;
    private String brand_name;
    private int series_id;
    private String series_name;
    private List<CarConfigCmpInfo.ModelInfo> model_list;

    public String getVin() { return vin; }
    public int getBrand_id() { return brand_id; }
    public String getBrand_name() { return brand_name; }
    public int getSeries_id() { return series_id; }
    public String getSeries_name() { return series_name; }
    public List<CarConfigCmpInfo.ModelInfo> getModel_list() { return model_list; }
}
