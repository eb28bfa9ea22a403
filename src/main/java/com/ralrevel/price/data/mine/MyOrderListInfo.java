package com.ralrevel.price.data.mine;

import java.util.List;

/**
 * “我的订单”一栏：标题与各类订单的入口图标
 */
public class MyOrderListInfo {
    private String title;
    private List<IconsInfo> icons;

    public String getTitle() {
        return title;
    }

    public List<IconsInfo> getIcons() {
        return icons;
    }

    /** 一类订单的入口：图标、文字、路由、是否须先登录及点击时上报的事件 */
    public static class IconsInfo {
        private String picUrl;
        private String text;
        private String url;
        private boolean needLogin;
        private MyMenuListData.Zhugeio zhugeio;

        public String getPicUrl() {
            return picUrl;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }

        public boolean isNeedLogin() {
            return needLogin;
        }

        public MyMenuListData.Zhugeio getZhugeio() {
            return zhugeio;
        }
    }
}
