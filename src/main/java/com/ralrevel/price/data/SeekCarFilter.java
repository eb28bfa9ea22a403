package com.ralrevel.price.data;

import java.util.List;

/**
 * 寻车列表的筛选项：悬赏金额（price）与有无图片（pic）
 */
public class SeekCarFilter {
    private List<FilterBean> price;
    private List<FilterBean> pic;

    public List<FilterBean> getPrice() {
        return price;
    }

    public List<FilterBean> getPic() {
        return pic;
    }

    /** 一个筛选选项：id 为提交的取值，value 为显示的文字 */
    public static class FilterBean {
        private int id;
        private String value;

        public int getId() {
            return id;
        }

        public String getValue() {
            return value;
        }
    }
}
