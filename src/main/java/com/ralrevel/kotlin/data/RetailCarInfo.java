package com.ralrevel.kotlin.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the dealer's retail cars: the counts per tab (num), the cars of the page and whether
 * a next page exists.
 */
public class RetailCarInfo {
    private Num num;
    private List<CarListBean> car_list;
    private boolean next_page;

    public Num getNum() {
        return num;
    }

    public List<CarListBean> getCar_list() {
        return car_list;
    }

    public boolean isNext_page() {
        return next_page;
    }

    /** Car counts of the on-sale, review and taken-off tabs, as text. */
    public static class Num {
        private String on_sale;
        private String audit;
        private String take_off;

        public String getOn_sale() {
            return on_sale;
        }

        public String getAudit() {
            return audit;
        }

        public String getTake_off() {
            return take_off;
        }
    }

    /** One car row. status: "20" on sale, "10" in review, "-2" rejected (see reason), "-1" taken off, "30" sold. */
    public static class CarListBean {
        private String car_id;
        private String car_name;
        private String desc;
        @SerializedName("price_desc")
        private String priceDesc;
        private String price;
        private String pic;
        private String vin;
        private String status;
        private String reason;
        private String update_time;
        private String browse_statistics;
        private String detail_url;
        private boolean is_top;
        private boolean is_has_video;

        public String getCar_id() {
            return car_id;
        }

        public String getCar_name() {
            return car_name;
        }

        public String getDesc() {
            return desc;
        }

        public String getPriceDesc() {
            return priceDesc;
        }

        public String getPrice() {
            return price;
        }

        public String getPic() {
            return pic;
        }

        public String getVin() {
            return vin;
        }

        public String getStatus() {
            return status;
        }

        public String getReason() {
            return reason;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public String getBrowse_statistics() {
            return browse_statistics;
        }

        public String getDetail_url() {
            return detail_url;
        }

        public void setDetail_url(String detail_url) {
            this.detail_url = detail_url;
        }

        public boolean isIs_top() {
            return is_top;
        }

        public boolean isIs_has_video() {
            return is_has_video;
        }
    }
}
