/*
 * Holds a province's id, region id, name, sld and related-province string, and orders, compares
 * and hashes provinces by sld alone, ignoring case. compareTo, equals and hashCode all call a
 * method on sld, so a province without sld throws NullPointerException when sorted, compared or
 * hashed. toString returns provinceName, which is null if unset.
 */
package com.peldevia.amoycar.data;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class ProvinceInfo implements Serializable, Comparable<ProvinceInfo> {
    private int      provinceId;
    private int region_id;
    private String   provinceName;
    private String sld;
    private String realateProv;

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

    public String getRealateProvience() {
        return realateProv;
    }

    public void setRealateProvience(String provinceName) {
        this.realateProv = provinceName;
    }

    @Override
    public String toString() {
        return provinceName;
    }

    @Override
    public int compareTo(@NonNull ProvinceInfo info) throws ClassCastException {
        // Provinces with different ids or names but sld "BJ" and "bj" compare as 0; the argument's
        // sld must be non-null too, since compareToIgnoreCase dereferences it.
        return this.sld.compareToIgnoreCase(info.getSld());
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false before compareTo is reached.
        if (!(obj instanceof ProvinceInfo)) return false;
        return this.compareTo((ProvinceInfo) obj) == 0;
    }

    @Override
    public int hashCode() {
        // Folds case the same way compareToIgnoreCase does, so equal provinces hash alike.
        int h = 0;
        for (int i = 0; i < sld.length(); i++) {
            // Example: "Ab" gives 97 for 'a', then 97*31 + 98 = 3105; "aB" hashes to the same
            // 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(sld.charAt(i)));
        }
        return h;
    }


}
