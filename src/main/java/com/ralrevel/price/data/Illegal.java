package com.ralrevel.price.data;

import java.util.List;

/**
 * 违章查询记录列表
 */
public class Illegal {
    private List<ListsBean> lists;

    public List<ListsBean> getLists() {
        return lists;
    }

    /** 一次违章查询：车牌、发动机号、VIN、查询时间，is_green 为 1 表示有新违章 */
    public static class ListsBean {
        private String check_id;
        private String license_no;
        private String engine_no;
        private String vin;
        private String check_time;
        private int is_green;
        private String result_url;

        public String getCheck_id() {
            return check_id;
        }

        public String getLicense_no() {
            return license_no;
        }

        public String getEngine_no() {
            return engine_no;
        }

        public String getVin() {
            return vin;
        }

        public String getCheck_time() {
            return check_time;
        }

        public int getIs_green() {
            return is_green;
        }

        public String getResult_url() {
            return result_url;
        }
    }
}
