package com.ralrevel.price.data;

import java.util.List;

/**
 * 车商圈的一条动态：发布人及认证、内容、标签、图片、车源卡片、评论与显示开关。
 * fullTab、extend 为列表显示状态（正文是否超出、是否已展开），不来自服务端。
 */
public class PeerCircleItem {
    private String id;
    private String uuid_en;
    private String name;
    private String user_pic;
    private int cert_status;
    private String content;
    private String create_time;
    private String view_counts;
    private String jump_url;
    private List<String> tag;
    private List<PicBean> pic;
    private CardInfo card_info;
    private List<CommentItem> comments;
    private boolean is_focus;
    private boolean is_mine;
    private boolean show_cert;
    private boolean show_delete;
    private boolean show_shop;
    private boolean show_tel;
    private boolean show_wechat;
    private boolean tel_button;
    private boolean extend;
    public transient boolean fullTab;

    public String getId() {
        return id;
    }

    public String getUuid_en() {
        return uuid_en;
    }

    public String getName() {
        return name;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public int getCert_status() {
        return cert_status;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getView_counts() {
        return view_counts;
    }

    public String getJump_url() {
        return jump_url;
    }

    public List<String> getTag() {
        return tag;
    }

    public List<PicBean> getPic() {
        return pic;
    }

    public CardInfo getCard_info() {
        return card_info;
    }

    public List<CommentItem> getComments() {
        return comments;
    }

    public void setComments(List<CommentItem> comments) {
        this.comments = comments;
    }

    public boolean getIs_focus() {
        return is_focus;
    }

    public void setIs_focus(boolean is_focus) {
        this.is_focus = is_focus;
    }

    public boolean isIs_mine() {
        return is_mine;
    }

    public boolean isShow_cert() {
        return show_cert;
    }

    public boolean isShow_delete() {
        return show_delete;
    }

    public boolean isShow_shop() {
        return show_shop;
    }

    public boolean isShow_tel() {
        return show_tel;
    }

    public boolean isShow_wechat() {
        return show_wechat;
    }

    public boolean isTel_button() {
        return tel_button;
    }

    public boolean isExtend() {
        return extend;
    }

    public void setExtend(boolean extend) {
        this.extend = extend;
    }

    public boolean isFullTab() {
        return fullTab;
    }

    /** 一张图片：原图、低清图地址与宽高 */
    public static class PicBean {
        private String url;
        private String low_quality_url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public String getLow_quality_url() {
            return low_quality_url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** 附带的车源卡片；card_sign 为 "3" 时显示另一种角标 */
    public static class CardInfo {
        private String title;
        private String subtitle;
        private String extra_info;
        private String img_info;
        private String jump_url;
        private String card_sign;

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getExtra_info() {
            return extra_info;
        }

        public String getImg_info() {
            return img_info;
        }

        public String getJump_url() {
            return jump_url;
        }

        public String getCard_sign() {
            return card_sign;
        }
    }
}
