/*
 * Adds an initial string to the id and name inherited from BaseInfo.
 */
package com.peldevia.amoycar.data;

/**
 * 品牌信息
 */
public class BrandInfo extends BaseInfo {

    public void setInitial(String initial) {
        this.initial_ = initial;

    }

    String initial_;

    public String getInitial() {
        return initial_;
    }
}
