package com.ralrevel.price.data;

import java.util.List;

/**
 * “我的”页的会员信息：状态（2 已开通，1/3 显示状态标签）、节省与到期说明、滚动文案与跳转地址
 */
public class MyMembership {
    private int status;
    private Detail detail;
    private List<String> roll_text;
    private String jump_url;

    public int getStatus() {
        return status;
    }

    public Detail getDetail() {
        return detail;
    }

    public List<String> getRoll_text() {
        return roll_text;
    }

    public String getJump_url() {
        return jump_url;
    }

    /** 会员已节省的金额与到期时间的说明文字 */
    public static class Detail {
        private String saved;
        private String expired;

        public String getSaved() {
            return saved;
        }

        public String getExpired() {
            return expired;
        }
    }
}
