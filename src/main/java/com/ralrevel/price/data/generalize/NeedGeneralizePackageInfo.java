package com.ralrevel.price.data.generalize;

import java.util.List;

/**
 * The package page: packages for sale and the two promotion kinds (pro and c2c) they cover.
 */
public class NeedGeneralizePackageInfo {
    private List<PackageListBean> package_list;
    private List<GeneralizeInfo> che300_pro;
    private List<GeneralizeInfo> che300_c2c;
    private String che300_c2c_tips;
    private String pro_dealer_detail_url;
    private String c2c_dealer_detail_url;

    public List<PackageListBean> getPackage_list() { return package_list; }
    public List<GeneralizeInfo> getChe300_pro() { return che300_pro; }
    public List<GeneralizeInfo> getChe300_c2c() { return che300_c2c; }
    public String getChe300_c2c_tips() { return che300_c2c_tips; }
    public String getPro_dealer_detail_url() { return pro_dealer_detail_url; }
    public String getC2c_dealer_detail_url() { return c2c_dealer_detail_url; }

    public static class PackageListBean {
        private String id;
        private String name;
        private String origin_price;
        private String current_price;
        private String duration;
        private String desc_top;
        private String desc_bottom;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getOrigin_price() { return origin_price; }
        public String getCurrent_price() { return current_price; }
        public String getDuration() { return duration; }
        public String getDesc_top() { return desc_top; }
        public String getDesc_bottom() { return desc_bottom; }
    }

    public static class GeneralizeInfo {
        private String name;
        private String pic_url;
        private String title_name;

        public String getName() { return name; }
        public String getPic_url() { return pic_url; }
        public String getTitle_name() { return title_name; }
    }
}
