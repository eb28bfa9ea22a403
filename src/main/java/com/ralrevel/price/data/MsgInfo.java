/*
 * Holds one message-category entry: a key, a title and subtitle, an update time, an int Url value
 * and a new-message flag, each with a plain getter and setter.
 */
package com.ralrevel.price.data;

public class MsgInfo {

    private String key;
    /**
     * Url is an int despite its name, so getUrl and setUrl pass numbers, not text.
     */
    private int Url;
    private String title;
    private String sub_title;
    private String update_time;
    private boolean isNew;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getUrl() {
        return Url;
    }

    public void setUrl(int Url) {
        this.Url = Url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    /**
     * Uses boolean accessor naming, isNew and setNew, for the field isNew, which starts false.
     */
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }
}
