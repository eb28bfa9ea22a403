package com.ralrevel.price.data;

import java.util.List;

/**
 * 收车备注的一类：类名、可勾选的备注项与手写备注
 */
public class RemarkItem {
    private String category_name;
    private String comments;
    private List<Items> items;

    public String getCategory_name() {
        return category_name;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public List<Items> getItems() {
        return items;
    }

    /** 一个备注项及其是否勾选 */
    public static class Items {
        private String item_name;
        private boolean is_checked;

        public String getItem_name() {
            return item_name;
        }

        public boolean is_checked() {
            return is_checked;
        }

        public void setIs_checked(boolean is_checked) {
            this.is_checked = is_checked;
        }
    }
}
