/*
 * Adds an initial string to the name and id inherited from BaseInfo.
 */
package com.ralrevel.price.data;

public class BrandInfo extends BaseInfo {

    String initial_;

    public void setInitial(String initial) {
        initial_ = initial;
    }

    public String getInitial() {
        return initial_;
    }
}
