package com.ralrevel.price.data;

import java.util.List;

/**
 * 邀请有礼页：pageType 为 0 时显示两张奖励卡片，否则显示返利排行；另有滚动消息、说明与分享信息
 */
public class Invite {
    private int pageType;
    private List<String> toggleMsg;
    private FrontMsg frontMsg;
    private FrontCard leftFront;
    private FrontCard rightFront;
    private TopicContent prompt;
    private TopicContent activityDesc;
    private RebateTopInfoBean rebateTopInfo;
    private Share share;

    public int getPageType() {
        return pageType;
    }

    public List<String> getToggleMsg() {
        return toggleMsg;
    }

    public FrontMsg getFrontMsg() {
        return frontMsg;
    }

    public FrontCard getLeftFront() {
        return leftFront;
    }

    public FrontCard getRightFront() {
        return rightFront;
    }

    public TopicContent getPrompt() {
        return prompt;
    }

    public TopicContent getActivityDesc() {
        return activityDesc;
    }

    public RebateTopInfoBean getRebateTopInfo() {
        return rebateTopInfo;
    }

    public Share getShare() {
        return share;
    }

    /** 邀请按钮文字与邀请成绩 */
    public static class FrontMsg {
        private String button;
        private Count content;

        public String getButton() {
            return button;
        }

        public Count getContent() {
            return content;
        }

        /** 已邀请人数与获得的金币数 */
        public static class Count {
            private String peopleNum;
            private String coinNum;

            public String getPeopleNum() {
                return peopleNum;
            }

            public String getCoinNum() {
                return coinNum;
            }
        }
    }

    /** 一张奖励说明卡片，subtopicHighlight 为副标题中要突出的文字 */
    public static class FrontCard {
        private String topic;
        private String subtopic;
        private String subtopicHighlight;
        private String content;

        public String getTopic() {
            return topic;
        }

        public String getSubtopic() {
            return subtopic;
        }

        public String getSubtopicHighlight() {
            return subtopicHighlight;
        }

        public String getContent() {
            return content;
        }
    }

    /** 标题与正文 */
    public static class TopicContent {
        private String topic;
        private String content;

        public String getTopic() {
            return topic;
        }

        public String getContent() {
            return content;
        }
    }

    /** 返利排行 */
    public static class RebateTopInfoBean {
        private String topic;
        private String topicHighlight;
        private String subtopic;
        private List<ListBean> list;

        public String getTopic() {
            return topic;
        }

        public String getTopicHighlight() {
            return topicHighlight;
        }

        public String getSubtopic() {
            return subtopic;
        }

        public List<ListBean> getList() {
            return list;
        }

        /** 排行的一行 */
        public static class ListBean {
            private String icon;
            private String content;
            private String contentHighlight;

            public String getIcon() {
                return icon;
            }

            public String getContent() {
                return content;
            }

            public String getContentHighlight() {
                return contentHighlight;
            }
        }
    }

    /** 分享邀请的链接、标题、副标题与图片 */
    public static class Share {
        private String url;
        private String topic;
        private String subtopic;
        private String img;

        public String getUrl() {
            return url;
        }

        public String getTopic() {
            return topic;
        }

        public String getSubtopic() {
            return subtopic;
        }

        public String getImg() {
            return img;
        }
    }

    /** 一条邀请返利记录 */
    public static class Record {
        private String tel;
        private String timestamp;
        private String rebateTypeDesc;
        private String rebateAmountDesc;

        public String getTel() {
            return tel;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getRebateTypeDesc() {
            return rebateTypeDesc;
        }

        public String getRebateAmountDesc() {
            return rebateAmountDesc;
        }
    }
}
