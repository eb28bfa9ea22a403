package com.ralrevel.price.data.generalize;

import java.util.List;

/**
 * The bidding page: the ad types one can bid for, the dealer's own store and the ad slots.
 */
public class NeedGeneralizeBiddingInfo {
    private List<AdsTypeBean> ads_type;
    private DealerInfoBean dealer_info;
    private List<AdsBean> ads;

    public List<AdsTypeBean> getAds_type() { return ads_type; }
    public DealerInfoBean getDealer_info() { return dealer_info; }
    public List<AdsBean> getAds() { return ads; }

    /** One ad type; the bidding_* fields hold the dealer's current bid, empty when none. */
    public static class AdsTypeBean {
        private String type;
        private String name_fir;
        private String name_sec;
        private String desc;
        private String detail_url;
        private String pic_url;
        private String ads_id;
        private String bidding_id;
        private String bidding_coin;
        private String bidding_total;
        private String bidding_dates;
        private String min_bidding_coin;
        private String origin_bidding_coin;

        public String getType() { return type; }
        public String getName_fir() { return name_fir; }
        public String getName_sec() { return name_sec; }
        public String getDesc() { return desc; }
        public String getDetail_url() { return detail_url; }
        public String getPic_url() { return pic_url; }
        public String getAds_id() { return ads_id; }
        public String getBidding_id() { return bidding_id; }
        public String getBidding_coin() { return bidding_coin; }
        public String getBidding_total() { return bidding_total; }
        public String getBidding_dates() { return bidding_dates; }
        public String getMin_bidding_coin() { return min_bidding_coin; }
        public String getOrigin_bidding_coin() { return origin_bidding_coin; }
    }

    public static class DealerInfoBean {
        private String city_name;
        private String shop_name;
        private String onsale_count;
        private String user_name;
        private String tel;
        private List<String> brands;

        public String getCity_name() { return city_name; }
        public String getShop_name() { return shop_name; }
        public String getOnsale_count() { return onsale_count; }
        public String getUser_name() { return user_name; }
        public String getTel() { return tel; }
        public List<String> getBrands() { return brands; }
    }

    public static class AdsBean {
        private String id;
        private String name;

        public String getId() { return id; }
        public String getName() { return name; }
    }
}
