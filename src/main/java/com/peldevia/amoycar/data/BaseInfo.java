/*
 * Serializable pair of an int id and a name; the fields are package-private, so subclasses here
 * such as BrandInfo share them directly.
 */
package com.peldevia.amoycar.data;

import java.io.Serializable;

/**
 * 基本信息：id与名称
 */
public class BaseInfo implements Serializable {

    int id_;

    String name_;

    public void setName(String name) {
        this.name_ = name;
    }

    public String getName() {
        return name_;
    }

    public void setId(int id) {
        this.id_ = id;
    }

    public int getId() {
        return id_;
    }
}
