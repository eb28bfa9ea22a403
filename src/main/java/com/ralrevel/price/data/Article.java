package com.ralrevel.price.data;

import java.util.List;

/**
 * An article of the college: list fields, detail fields (content, media, share, banner,
 * recommended reading) and its comments.
 */
public class Article {
    private String id;
    private String title;
    private String thumbnail;
    private String view;
    private String tagName;
    private String price;
    /** 1 free, 2 members, 3 single purchase, 4 bought; -1 taken down */
    private int status;
    /** 1 text, 2 audio/video */
    private int type;
    private String detailUrl;
    private int contentAction;
    private String userName;
    private String userPic;
    private String time;
    private String jumpUrl;
    private String content;
    private String style;
    private String video_pic;
    private boolean hasFavorite;
    private BannerInfo banner;
    private Share share;
    private List<Article> recommend;
    private List<Video> video;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getThumbnail() { return thumbnail; }
    public String getView() { return view; }
    public String getTagName() { return tagName; }
    public String getPrice() { return price; }
    public int getStatus() { return status; }
    public int getType() { return type; }
    public String getDetailUrl() { return detailUrl; }
    public int getContentAction() { return contentAction; }
    public String getUserName() { return userName; }
    public String getUserPic() { return userPic; }
    public String getTime() { return time; }
    public String getJumpUrl() { return jumpUrl; }
    public String getContent() { return content; }
    public String getStyle() { return style; }
    public String getVideo_pic() { return video_pic; }
    public boolean isHasFavorite() { return hasFavorite; }
    public void setHasFavorite(boolean hasFavorite) { this.hasFavorite = hasFavorite; }
    public BannerInfo getBanner() { return banner; }
    public Share getShare() { return share; }
    public List<Article> getRecommend() { return recommend; }
    public List<Video> getVideo() { return video; }

    public static class Share {
        private String url;
        private String title;
        private String subTitle;
        private String thumbnail;

        public String getUrl() { return url; }
        public String getTitle() { return title; }
        public String getSubTitle() { return subTitle; }
        public String getThumbnail() { return thumbnail; }
    }

    /** One audio (type 1) or video (type 2) item of a media article. */
    public static class Video {
        private int type;
        private String content;
        private String file;

        public int getType() { return type; }
        public String getContent() { return content; }
        public String getFile() { return file; }
    }

    public static class Comment {
        private String comment_id;
        private String title;
        private String comment;
        private String replyUser;
        private boolean show_delete;

        public String getComment_id() { return comment_id; }
        public String getTitle() { return title; }
        public String getComment() { return comment; }
        public String getReplyUser() { return replyUser; }
        public boolean isShow_delete() { return show_delete; }
    }
}
