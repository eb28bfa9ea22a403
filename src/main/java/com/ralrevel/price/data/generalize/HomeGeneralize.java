package com.ralrevel.price.data.generalize;

import java.util.List;

/**
 * Promoted dealers shown on the home page; a record of type "waiting" is a free slot.
 */
public class HomeGeneralize {
    private String title;
    private List<RecordBean> record;

    public String getTitle() { return title; }
    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean {
        private String type;
        private String dealer_name;
        private String onsale_count;
        private String onsale_brands;
        private String detail_url;

        public String getType() { return type; }
        public String getDealer_name() { return dealer_name; }
        public String getOnsale_count() { return onsale_count; }
        public String getOnsale_brands() { return onsale_brands; }
        public String getDetail_url() { return detail_url; }
    }
}
