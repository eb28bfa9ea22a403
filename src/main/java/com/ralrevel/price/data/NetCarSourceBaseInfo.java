package com.ralrevel.price.data;

import java.util.List;

/**
 * 网上同款车源：所查的省、市 id 与车源列表
 */
public class NetCarSourceBaseInfo {
    private int prov;
    private int city;
    private List<NetCarSourceInfo> cars;
    private boolean show_more;

    public int getProv() {
        return prov;
    }

    public void setProv(int prov) {
        this.prov = prov;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public boolean isShow_more() {
        return show_more;
    }

    public List<NetCarSourceInfo> getCars() {
        return cars;
    }

    public void setCars(List<NetCarSourceInfo> cars) {
        this.cars = cars;
    }
}
