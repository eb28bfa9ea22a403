package com.ralrevel.price.data;

import java.io.Serializable;
import java.util.List;

/**
 * VIN 查询结果：匹配到的车型（lists）、精准度（verify_status/verify_msg）、是否重查与分享信息
 */
public class VinModelResult {
    private String vin;
    private int count;
    private String model_ids;
    private boolean isResearch;
    private int verify_status;
    private String verify_msg;
    private String detail_url;
    private Share share;
    private List<Model> lists;
    private List<com.ralrevel.price.data.home.HomeInfo.ToolsBtnBean> btns;

    public String getVin() {
        return vin;
    }

    public int getCount() {
        return count;
    }

    public String getModel_ids() {
        return model_ids;
    }

    public boolean isResearch() {
        return isResearch;
    }

    public int getVerify_status() {
        return verify_status;
    }

    public String getVerify_msg() {
        return verify_msg;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public Share getShare() {
        return share;
    }

    public List<Model> getLists() {
        return lists;
    }

    public List<com.ralrevel.price.data.home.HomeInfo.ToolsBtnBean> getBtns() {
        return btns;
    }

    /** 分享结果页的链接、标题、图标与说明 */
    public static class Share {
        private String url;
        private String title;
        private String icon;
        private String content;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getContent() {
            return content;
        }
    }

    /** 匹配到的一款车型 */
    public static class Model {
        private String brand_id;
        private String series_id;
        private String model_id;
        private String model_name;
        private String min_reg_year;
        private String max_reg_year;
        private String pic;
        private List<NetPic> net_pic;
        private String model_price;
        private String car_struct;
        private String level;
        private String model_gear;
        private String engine;
        private String model_liter;
        private String discharge_standard;
        private String fuel_type;
        private String market_date;
        private String stop_make_year;

        public String getBrand_id() {
            return brand_id;
        }

        public String getSeries_id() {
            return series_id;
        }

        public String getModel_id() {
            return model_id;
        }

        public String getModel_name() {
            return model_name;
        }

        public String getMin_reg_year() {
            return min_reg_year;
        }

        public String getMax_reg_year() {
            return max_reg_year;
        }

        public String getPic() {
            return pic;
        }

        public List<NetPic> getNet_pic() {
            return net_pic;
        }

        public String getModel_price() {
            return model_price;
        }

        public String getCar_struct() {
            return car_struct;
        }

        public String getLevel() {
            return level;
        }

        public String getModel_gear() {
            return model_gear;
        }

        public String getEngine() {
            return engine;
        }

        public String getModel_liter() {
            return model_liter;
        }

        public String getDischarge_standard() {
            return discharge_standard;
        }

        public String getFuel_type() {
            return fuel_type;
        }

        public String getMarket_date() {
            return market_date;
        }

        public String getStop_make_year() {
            return stop_make_year;
        }

            /** 车型的一张网络图片：原图与缩略图地址 */
        public static class NetPic implements Serializable {
            private String url;
            private String url_thumb;
            private String title;

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }

            public String getUrl_thumb() {
                return url_thumb;
            }
        }
    }
}
