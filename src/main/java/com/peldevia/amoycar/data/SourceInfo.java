/*
 * Serializable pair of strings, car_source and source_name, with plain get/set methods; both are
 * null until set.
 */
package com.peldevia.amoycar.data;

import java.io.Serializable;

public class SourceInfo implements Serializable {
    private String car_source;
    private String source_name;
    public String getCar_source() {
        return car_source;
    }
    public void setCar_source(String car_source) {
        this.car_source = car_source;
    }
    public String getSource_name() {
        return source_name;
    }
    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }
}
