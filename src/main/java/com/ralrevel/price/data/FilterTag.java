package com.ralrevel.price.data;

import java.io.Serializable;

/**
 * 订阅筛选的一个选项：key 为提交的取值，name 为显示的文字
 */
public class FilterTag implements Serializable {
    private String key;
    private String name;

    public FilterTag(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
