package com.ralrevel.price.data;

/**
 * 网页或接口给出的分享内容；qrcodeObj、miniapp_share、shareWord 有则改用二维码卡片、小程序或口令分享
 */
public class ShareBean {
    private String share_title;
    private String share_text;
    private String share_url;
    private String share_img;
    private Zhugeio zhugeio;
    private QrcodeObj qrcodeObj;
    private MiniappShare miniapp_share;
    private ShareWord shareWord;

    public String getShare_title() {
        return share_title;
    }

    public String getShare_text() {
        return share_text;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_img() {
        return share_img;
    }

    public Zhugeio getZhugeio() {
        return zhugeio;
    }

    public QrcodeObj getQrcodeObj() {
        return qrcodeObj;
    }

    public MiniappShare getMiniapp_share() {
        return miniapp_share;
    }

    public ShareWord getShareWord() {
        return shareWord;
    }

    /** 分享时上报的统计事件 */
    public static class Zhugeio {
        private String event;
        private String key;
        private String value;

        public String getEvent() {
            return event;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    /** 二维码分享卡片 */
    public static class QrcodeObj {
        private String title;
        private String subTitle;
        private String copyright;
        private String backImg;
        private String pic;

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getCopyright() {
            return copyright;
        }

        public String getBackImg() {
            return backImg;
        }

        public String getPic() {
            return pic;
        }
    }

    /** 小程序分享 */
    public static class MiniappShare {
        private String webpageUrl;
        private String title;
        private String thumb_img;
        private String description;
        private String path;
        private String gh_id;

        public String getWebpageUrl() {
            return webpageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getThumb_img() {
            return thumb_img;
        }

        public String getDescription() {
            return description;
        }

        public String getPath() {
            return path;
        }

        public String getGh_id() {
            return gh_id;
        }
    }

    /** 口令分享的文字 */
    public static class ShareWord {
        private String text;

        public String getText() {
            return text;
        }
    }
}
