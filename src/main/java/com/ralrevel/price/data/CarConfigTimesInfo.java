package com.ralrevel.price.data;

/**
 * 配置项在所比车型中出现的次数
 */
public class CarConfigTimesInfo {
    private String name;
    private int times;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }
}
