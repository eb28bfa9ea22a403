/*
 * Serializable province record holding an id, name, a related-province string, sld, initial and
 * region id. compareTo orders instances by sld ignoring case, and toString returns the province
 * name.
 */
package com.ralrevel.price.data;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class ProvinceInfo implements Serializable, Comparable {
    private int provinceId;
    private String provinceName;
    private String realateProv;
    private String sld;
    private String initial;
    private int region_id;

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getSld() {
        return sld;
    }

    public void setSld(String sld) {
        this.sld = sld;
    }

    public int getProvinceId() {
        return provinceId;
    }


    public int getRegion_id() {
        return region_id;
    }

    public void setRegion_id(int region_id) {
        this.region_id = region_id;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }


    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    /**
     * Reads the realateProv field; the accessor names spell it differently from the field.
     */
    public String getRealateProvience() {
        return realateProv;
    }

    public void setRealateProvience(String realateProv) {
        this.realateProv = realateProv;
    }


    @Override
    public String toString() {
        // Returns null when no name has been set.
        return provinceName;
    }

    @Override
    public int compareTo(@NonNull Object o) throws ClassCastException {
        if (!(o instanceof ProvinceInfo))
            throw new ClassCastException("cannot compare with other instance");
        return sld.compareToIgnoreCase(((ProvinceInfo) o).getSld());
    }

}
