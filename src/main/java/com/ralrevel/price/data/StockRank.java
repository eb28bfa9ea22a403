/*
 * Groups a local stock entry, one city name with its count, and a list of per-city entries, each
 * pairing a city with a count. Counts are Strings, and the list stays null until set. Nothing here
 * sorts the list, so it keeps the order the setter received.
 */
package com.ralrevel.price.data;

import java.util.List;

public class StockRank {

    private LocalStockBean local_stock;
    private List<CityRankBean> city_rank;

    public LocalStockBean getLocal_stock() {
        return local_stock;
    }

    public void setLocal_stock(LocalStockBean local_stock) {
        this.local_stock = local_stock;
    }

    public List<CityRankBean> getCity_rank() {
        return city_rank;
    }

    public void setCity_rank(List<CityRankBean> city_rank) {
        this.city_rank = city_rank;
    }

    /**
     * The local entry uses city_name while list entries use city; the two nested types are
     * distinct and cannot stand in for each other.
     */
    public static class LocalStockBean {

        private String city_name;
        private String num;

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }

    public static class CityRankBean {

        private String city;
        private String num;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }
}
