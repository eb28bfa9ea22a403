/*
 * Container for a bidding summary. It holds a list of successful bid records, a list of per-type
 * ad bidding entries and a bidding_times string. Both element types are static nested classes made
 * only of String fields with getters and setters. Amounts, ranks and dates are kept as text, so
 * any arithmetic or comparison needs parsing first. Getters return the stored list reference
 * itself, so changes a caller makes to a returned list show up in this object.
 */
package com.ralrevel.price.data.generalize;

import java.util.List;

public class MyGeneralizeBiddingInfo {

    /**
     * Null until set. Callers iterating it must check for null as well as for an empty list.
     */
    private List<BidsSucRecord> bids_suc_record;

    private List<AdsTypeBean> ads_type;

    /**
     * Stored as text, so any count it holds must be parsed before it can be compared as a number.
     */
    private String bidding_times;

    public String getBidding_times() {
        return bidding_times;
    }

    public void setBidding_times(String bidding_times) {
        this.bidding_times = bidding_times;
    }

    public List<AdsTypeBean> getAds_type() {
        return ads_type;
    }

    public void setAds_type(List<AdsTypeBean> ads_type) {
        this.ads_type = ads_type;
    }

    public List<BidsSucRecord> getBids_suc_record() {
        return bids_suc_record;
    }

    public void setBids_suc_record(List<BidsSucRecord> bids_suc_record) {
        this.bids_suc_record = bids_suc_record;
    }

    /**
     * One bidding entry per ad type, carrying two names, a bidding id, a detail_url, bidding
     * dates, the current and total coin, a minimum coin and a rank, all as Strings with no checks
     * on content.
     */
    public static class AdsTypeBean {
        private String type;
        private String name_fir;
        private String name_sec;
        private String bidding_id;
        private String detail_url;
        /**
         * A plain String. Unlike BiddingInfo.bids_dates, it has no equality logic, so two entries
         * differing only in empty date items are still separate values.
         */
        private String bidding_dates;
        private String bidding_coin;
        private String bidding_total;
        /**
         * Both this and bidding_coin are text, so checking a bid against the minimum means parsing
         * both first; comparing the Strings directly orders them lexically, which puts "10" before
         * "9".
         */
        private String min_bidding_coin;
        private String rank;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName_fir() {
            return name_fir;
        }

        public void setName_fir(String name_fir) {
            this.name_fir = name_fir;
        }

        public String getName_sec() {
            return name_sec;
        }

        public void setName_sec(String name_sec) {
            this.name_sec = name_sec;
        }

        public String getBidding_id() {
            return bidding_id;
        }

        public void setBidding_id(String bidding_id) {
            this.bidding_id = bidding_id;
        }

        public String getDetail_url() {
            return detail_url;
        }

        public void setDetail_url(String detail_url) {
            this.detail_url = detail_url;
        }

        public String getBidding_dates() {
            return bidding_dates;
        }

        public void setBidding_dates(String bidding_dates) {
            this.bidding_dates = bidding_dates;
        }

        public String getBidding_coin() {
            return bidding_coin;
        }

        public void setBidding_coin(String bidding_coin) {
            this.bidding_coin = bidding_coin;
        }

        public String getBidding_total() {
            return bidding_total;
        }

        public void setBidding_total(String bidding_total) {
            this.bidding_total = bidding_total;
        }

        public String getMin_bidding_coin() {
            return min_bidding_coin;
        }

        public void setMin_bidding_coin(String min_bidding_coin) {
            this.min_bidding_coin = min_bidding_coin;
        }

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }
    }

    /**
     * One successful bid, with a type, a coin amount and a time. The class does not override
     * equals or hashCode, so list lookups such as contains or remove match only the same instance.
     */
    public static class BidsSucRecord {
        private String type;
        private String coin;
        private String time;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Returns the time exactly as set, in whatever text form it was given; no format is
         * checked here.
         */
        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }
    }
}
