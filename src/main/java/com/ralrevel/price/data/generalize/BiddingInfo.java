/*
 * Value object for one bid, with type, coin amount, running total, a comma-separated date list, an
 * ads id and a bid id, all held as Strings. Every setter except setBids_type returns this, so
 * setters can be chained. Two instances are equal when all six fields match. The date lists are
 * compared entry by entry through equalsDates after entries that Util.checkNULL flags are dropped.
 * hashCode omits the dates, so instances that equals treats as the same always hash alike.
 */
package com.ralrevel.price.data.generalize;

import com.ralrevel.price.util.Util;

import java.util.ArrayList;

public class BiddingInfo {
    private String bids_type;
    private String bids_coin;
    private String total_coin;
    private String bids_dates;
    private String ads_id;
    private String bids_id;

    public String getBids_type() {
        return bids_type;
    }

    public void setBids_type(String bids_type) {
        this.bids_type = bids_type;
    }

    public String getBids_coin() {
        return bids_coin;
    }

    /**
     * Returns this so setters can be chained, as in new
     * BiddingInfo().setBids_coin(c).setTotal_coin(t). setBids_type returns void, so it cannot
     * appear in the middle of such a chain.
     */
    public BiddingInfo setBids_coin(String bids_coin) {
        this.bids_coin = bids_coin;
        return this;
    }

    public String getTotal_coin() {
        return total_coin;
    }

    public BiddingInfo setTotal_coin(String total_coin) {
        this.total_coin = total_coin;
        return this;
    }

    public String getBids_dates() {
        return bids_dates;
    }

    public BiddingInfo setBids_dates(String bids_dates) {
        this.bids_dates = bids_dates;
        return this;
    }

    public String getAds_id() {
        return ads_id;
    }

    public BiddingInfo setAds_id(String ads_id) {
        this.ads_id = ads_id;
        return this;
    }

    public String getBids_id() {
        return bids_id;
    }

    public BiddingInfo setBids_id(String bids_id) {
        this.bids_id = bids_id;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact runtime classes, so an instance of a subclass is never equal to a plain
        // BiddingInfo.
        if (o == null || getClass() != o.getClass()) return false;

        BiddingInfo that = (BiddingInfo) o;

        if (bids_coin != null ? !bids_coin.equals(that.bids_coin) : that.bids_coin != null)
            return false;
        if (total_coin != null ? !total_coin.equals(that.total_coin) : that.total_coin != null)
            return false;
        // A null bids_dates on this object matches only a null on the other. Otherwise equalsDates
        // runs, which is reached only when this.bids_dates is non-null, so its split cannot throw.
        if (bids_dates != null ? !equalsDates(that.bids_dates) : that.bids_dates != null)
            return false;
        if (ads_id != null ? !ads_id.equals(that.ads_id) : that.ads_id != null) return false;
        if (bids_id != null ? !bids_id.equals(that.bids_id) : that.bids_id != null) return false;
        return bids_type != null ? bids_type.equals(that.bids_type) : that.bids_type == null;
    }

    /**
     * bids_dates is left out, since equal records may write it with different empty entries.
     */
    @Override
    public int hashCode() {
        // Combines the five fields other than bids_dates with the usual 31 multiplier, each null
        // counting as 0.
        int result = bids_type != null ? bids_type.hashCode() : 0;
        result = 31 * result + (bids_coin != null ? bids_coin.hashCode() : 0);
        result = 31 * result + (total_coin != null ? total_coin.hashCode() : 0);
        result = 31 * result + (ads_id != null ? ads_id.hashCode() : 0);
        result = 31 * result + (bids_id != null ? bids_id.hashCode() : 0);
        return result;
    }

    // 比较逗号分隔的日期列表，忽略空项
    private boolean equalsDates(String that) {
        // A null list on the other side never equals this object's non-null list, even if this
        // list would reduce to no dates.
        if (that == null) {
            return false;
        }
        // String.split drops trailing empty strings. For example, "a,b," and "a,b" both split to
        // [a, b] before any filtering.
        String[] split = this.bids_dates.split(",");
        ArrayList<String> thisDates = new ArrayList<>();
        for (String s : split) {
            if (!Util.checkNULL(s)) {
                thisDates.add(s);
            }
        }
        String[] split1 = that.split(",");
        ArrayList<String> thatDates = new ArrayList<>();
        for (String s : split1) {
            if (!Util.checkNULL(s)) {
                thatDates.add(s);
            }
        }
        // ArrayList equality is ordered and counts duplicates, so "a,b" and "b,a" are unequal, and
        // "a,a" differs from "a".
        return thisDates.equals(thatDates);
    }
}
