package com.ralrevel.price.data;

import java.util.List;

/**
 * 车商名片：个人与认证信息、主营业务、关注与防骚扰开关、车商圈动态
 */
public class CarDealerCard {
    private String name;
    private String tel;
    private String userPic;
    private String userType;
    private String address;
    private String company;
    private String qrCode;
    private String dealerUrl;
    private String certStatus;
    private String certMsg;
    private boolean self;
    private boolean shopOwner;
    private boolean showDealer;
    private Boolean is_focus;
    private Boolean is_open_harassment;
    private List<String> manages;
    private List<ManageType> manage_infos;
    private Share share;
    private DealerCircleBean dealerCircle;

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getUserType() {
        return userType;
    }

    public String getAddress() {
        return address;
    }

    public String getCompany() {
        return company;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getDealerUrl() {
        return dealerUrl;
    }

    public String getCertStatus() {
        return certStatus;
    }

    public String getCertMsg() {
        return certMsg;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isShopOwner() {
        return shopOwner;
    }

    public boolean isShowDealer() {
        return showDealer;
    }

    public Boolean getIs_focus() {
        return is_focus;
    }

    public Boolean getIs_open_harassment() {
        return is_open_harassment;
    }

    public List<String> getManages() {
        return manages;
    }

    public List<ManageType> getManage_infos() {
        return manage_infos;
    }

    public Share getShare() {
        return share;
    }

    public DealerCircleBean getDealerCircle() {
        return dealerCircle;
    }

    /** 分享名片的标题 */
    public static class Share {
        private String title;

        public String getTitle() {
            return title;
        }
    }

    /** 名片上的车商圈动态 */
    public static class DealerCircleBean {
        private int count;
        private boolean showMore;
        private String jumpUrl;
        private List<ListBean> list;

        public int getCount() {
            return count;
        }

        public boolean isShowMore() {
            return showMore;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public List<ListBean> getList() {
            return list;
        }

        /** 车商圈的一条动态 */
        public static class ListBean {
            private String content;
            private String createTime;
            private String pic;
            private List<String> tag;

            public String getContent() {
                return content;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getPic() {
                return pic;
            }

            public List<String> getTag() {
                return tag;
            }
        }
    }
}
