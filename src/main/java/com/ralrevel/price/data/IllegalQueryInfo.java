/*
 * A Serializable record of query settings for one place: carorg, engine and frame numbers, two
 * text flags, and the city and province names.
 */
package com.ralrevel.price.data;

import java.io.Serializable;

public class IllegalQueryInfo implements Serializable {
    private String carorg;
    private int engineNo;
    private int frameNo;
    private String isNum;
    private String isPrefix;
    private String cityName;
    private String provName;

    public String getCarorg() {
        return carorg;
    }

    public void setCarorg(String carorg) {
        this.carorg = carorg;
    }

    public int getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(int engineNo) {
        this.engineNo = engineNo;
    }

    public int getFrameNo() {
        return frameNo;
    }

    public void setFrameNo(int frameNo) {
        this.frameNo = frameNo;
    }

    public String getIsNum() {
        return isNum;
    }

    public void setIsNum(String isNum) {
        this.isNum = isNum;
    }

    public String getIsPrefix() {
        return isPrefix;
    }

    public void setIsPrefix(String isPrefix) {
        this.isPrefix = isPrefix;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvName() {
        return provName;
    }

    public void setProvName(String provName) {
        this.provName = provName;
    }

    /**
     * Returns only the city name, or null when it was never set, so anything that shows this
     * object through toString displays just the city.
     */
    @Override
    public String toString() {
        return cityName;
    }
}
