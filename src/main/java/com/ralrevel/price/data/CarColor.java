package com.ralrevel.price.data;

/**
 * 车身颜色及其估价系数
 */
public class CarColor {
    private String color;
    private String factor;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }
}
