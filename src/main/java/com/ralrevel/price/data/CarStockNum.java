package com.ralrevel.price.data;

import java.util.List;

/**
 * 库存量查询结果：各地区的车源数（stock）与各来源的车源（source）
 */
public class CarStockNum {
    private List<StockBean> stock;
    private List<CarStockSource.SourceBean> source;

    public List<StockBean> getStock() {
        return stock;
    }

    public List<CarStockSource.SourceBean> getSource() {
        return source;
    }

    /** 一个地区（城市/省份/全国）的车源数 */
    public static class StockBean {
        private String name;
        private String num;
        private String city_id;
        private String prov_id;

        public String getName() {
            return name;
        }

        public String getNum() {
            return num;
        }

        public String getCity_id() {
            return city_id;
        }

        public String getProv_id() {
            return prov_id;
        }
    }
}
