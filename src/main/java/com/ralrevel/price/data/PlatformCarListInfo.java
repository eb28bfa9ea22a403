/*
 * Holds one page of platform car listings as parsed by Gson: the entries plus a next_page flag
 * that says whether another page exists.
 */
package com.ralrevel.price.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlatformCarListInfo {
    @SerializedName("next_page")
    private boolean next_page;
    /**
     * If the list key is absent from the JSON, Gson leaves this field null rather than an empty
     * list.
     */
    @SerializedName("list")
    private List<PlatformCarInfo> list;

    public boolean isNext_page() {
        return next_page;
    }

    public void setNext_page(boolean next_page) {
        this.next_page = next_page;
    }

    public List<PlatformCarInfo> getList() {
        return list;
    }

    public void setList(List<PlatformCarInfo> list) {
        this.list = list;
    }

}
