package com.ralrevel.price.data;

/**
 * 新车提醒：日期与标题
 */
public class NewCarWarnInfo {
    private String date;
    private String title;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
