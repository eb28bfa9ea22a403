package com.ralrevel.price.data;

import java.io.Serializable;

/**
 * 车辆类型或抵押状态的一个选项：id 与名称
 */
public class CarType implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
