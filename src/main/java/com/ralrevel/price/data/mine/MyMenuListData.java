package com.ralrevel.price.data.mine;

import java.util.List;

/**
 * “我的记录”一栏：标题与入口图标
 */
public class MyMenuListData {
    private String title;
    private List<IconsBean> icons;

    public String getTitle() {
        return title;
    }

    public List<IconsBean> getIcons() {
        return icons;
    }

    /** 一个入口：图标、文字、路由、是否须先登录及点击时上报的事件 */
    public static class IconsBean {
        private String pic_url;
        private String text;
        private String url;
        private boolean need_login;
        private Zhugeio zhugeio;

        public String getPic_url() {
            return pic_url;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }

        public boolean isNeed_login() {
            return need_login;
        }

        public Zhugeio getZhugeio() {
            return zhugeio;
        }
    }

    /** 点击入口时上报的事件名与参数 */
    public static class Zhugeio {
        private String name;
        private String key;
        private String value;

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
