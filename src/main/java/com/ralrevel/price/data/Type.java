package com.ralrevel.price.data;

/**
 * 一个类型选项：id/type 为提交的取值，name 为显示名，summary 为说明（如车辆使用性质）
 */
public class Type {
    private String id;
    private String type;
    private String name;
    private String summary;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
