/*
 * Wraps one StockTrendBean holding three series of dated counts, for country, province and city,
 * each a list of ChartBean points. Dates and counts stay Strings, so charting code must parse
 * them. Each list is null until set, and no ordering of points is imposed here.
 */
package com.ralrevel.price.data;

import java.util.List;

public class StockTrend {

    private StockTrendBean stock_trend;

    public StockTrendBean getStock_trend() {
        return stock_trend;
    }

    public void setStock_trend(StockTrendBean stock_trend) {
        this.stock_trend = stock_trend;
    }

    public static class StockTrendBean {
        private List<ChartBean> country;
        private List<ChartBean> province;
        private List<ChartBean> city;

        public List<ChartBean> getCountry() {
            return country;
        }

        public void setCountry(List<ChartBean> country) {
            this.country = country;
        }

        public List<ChartBean> getProvince() {
            return province;
        }

        public void setProvince(List<ChartBean> province) {
            this.province = province;
        }

        public List<ChartBean> getCity() {
            return city;
        }

        public void setCity(List<ChartBean> city) {
            this.city = city;
        }

        /**
         * One chart point pairing a date string with a count string; the same type serves all
         * three series.
         */
        public static class ChartBean {

            private String date;
            private String num;

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public String getNum() {
                return num;
            }

            public void setNum(String num) {
                this.num = num;
            }
        }
    }
}
