package com.ralrevel.price.data;

/**
 * 同车系的一个车型，params 为与本车不同的配置（以“、”连接，末尾带分隔符）
 */
public class DiffConfigNormalInfo {
    private String model_id;
    private String model_name;
    private String params;
    private String price;

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
