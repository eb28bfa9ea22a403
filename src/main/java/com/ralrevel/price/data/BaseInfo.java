/*
 * Serializable holder of a name and an integer id with plain getters and setters; BrandInfo
 * extends it.
 */
package com.ralrevel.price.data;

import java.io.Serializable;

public class BaseInfo implements Serializable {

    String name_;
    int id_;

    public void setName(String name) {
        name_ = name;
    }

    public String getName() {
        return name_;
    }

    public void setId(int id) {
        id_ = id;
    }

    public int getId() {
        return id_;
    }
}
