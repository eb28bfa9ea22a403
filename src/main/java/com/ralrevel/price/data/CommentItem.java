package com.ralrevel.price.data;

/**
 * 车商圈动态的一条评论：评论人、被回复人、内容；opt 为 "0" 时点击是回复，否则是删除
 */
public class CommentItem {
    private String reply_id;
    private String comment;
    private String opt;
    private UserInfo comment_user_info;
    private UserInfo reply_user_info;

    public String getReply_id() {
        return reply_id;
    }

    public String getComment() {
        return comment;
    }

    public String getOpt() {
        return opt;
    }

    public UserInfo getComment_user_info() {
        return comment_user_info;
    }

    public UserInfo getReply_user_info() {
        return reply_user_info;
    }

    /** 评论人或被回复人：名字与主页地址 */
    public static class UserInfo {
        private String name;
        private String jump_url;

        public String getName() {
            return name;
        }

        public String getJump_url() {
            return jump_url;
        }
    }
}
