package com.branerio.imlib.model;

/** A shared link in a custom IM message: where it opens, how, and its card text. */
public class ShareElem {
    public String url;
    public int mode;
    public int flag;
    public Msg msg;

    public ShareElem(String url, int mode, int flag, Msg msg) {
        this.url = url;
        this.mode = mode;
        this.flag = flag;
        this.msg = msg;
    }

    /** The card shown for the link. */
    public static class Msg {
        private String title;
        private String content;
        private String module;
        private String pic_url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getModule() {
            return module;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public String getPic_url() {
            return pic_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }
    }
}
