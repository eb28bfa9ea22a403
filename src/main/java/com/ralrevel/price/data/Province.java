package com.ralrevel.price.data;

import java.util.List;

/**
 * 省份及其城市（city_list），initial 为拼音首字母
 */
public class Province {
    private int prov_id;
    private String prov_name;
    private String initial;
    private List<City> city_list;

    public int getProv_id() {
        return prov_id;
    }

    public void setProv_id(int prov_id) {
        this.prov_id = prov_id;
    }

    public String getProv_name() {
        return prov_name;
    }

    public void setProv_name(String prov_name) {
        this.prov_name = prov_name;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public List<City> getCity_list() {
        return city_list;
    }

    public void setCity_list(List<City> city_list) {
        this.city_list = city_list;
    }
}
