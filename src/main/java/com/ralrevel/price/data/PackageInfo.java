package com.ralrevel.price.data;

/**
 * 金币充值套餐：得到的金币数、价格（元），selected 为 "1" 时默认选中
 */
public class PackageInfo {
    private String id;
    private String gain;
    private String price;
    private String selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGain() {
        return gain;
    }

    public void setGain(String gain) {
        this.gain = gain;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
