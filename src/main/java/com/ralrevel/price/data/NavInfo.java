package com.ralrevel.price.data;

/**
 * 导航项：图标与标题
 */
public class NavInfo {
    private int iconResId;
    private String title;

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
