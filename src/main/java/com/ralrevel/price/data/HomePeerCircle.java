package com.ralrevel.price.data;

/**
 * 首页滚动显示的一条车商圈动态：发布人与内容
 */
public class HomePeerCircle {
    private String user;
    private String content;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
