package com.ralrevel.price.data;

/**
 * 筛选标签：type 为筛选项（如 "city"、"liter"），value 为显示的文字
 */
public class TagInfo {
    public String type;
    public String value;

    public TagInfo(String type, String value) {
        this.type = type;
        this.value = value;
    }
}
