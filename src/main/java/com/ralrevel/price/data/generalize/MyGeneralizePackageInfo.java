/*
 * Container for package details. It holds an expiry tip string, two lists of Che300 entries and a
 * list of purchase records. Both Che300 lists use the same element class, so the same accessors
 * apply to each and only the list an entry sits in separates one group from the other. All values
 * are Strings with no checks. Getters hand back the stored list references, so changes a caller
 * makes are seen by this object.
 */
package com.ralrevel.price.data.generalize;

import java.util.List;

public class MyGeneralizePackageInfo {

    private String expire_time_tip;
    /**
     * Null until set. Shares its element type with che300_c2c, so code handling one list can take
     * the other unchanged.
     */
    private List<Che300> che300_pro;
    private List<Che300> che300_c2c;
    private List<PurchaseRecord> purchase_record;

    public String getExpire_time_tip() {
        return expire_time_tip;
    }

    public void setExpire_time_tip(String expire_time_tip) {
        this.expire_time_tip = expire_time_tip;
    }

    public List<Che300> getChe300_pro() {
        return che300_pro;
    }

    public void setChe300_pro(List<Che300> che300_pro) {
        this.che300_pro = che300_pro;
    }

    public List<Che300> getChe300_c2c() {
        return che300_c2c;
    }

    public void setChe300_c2c(List<Che300> che300_c2c) {
        this.che300_c2c = che300_c2c;
    }

    public List<PurchaseRecord> getPurchase_record() {
        return purchase_record;
    }

    public void setPurchase_record(List<PurchaseRecord> purchase_record) {
        this.purchase_record = purchase_record;
    }

    /**
     * One package entry with a type, name, detail_url, rank, used and left counts and a last time,
     * all held as text.
     */
    public static class Che300 {
        private String type;
        private String name;
        private String detail_url;
        private String rank;
        /**
         * used_counts and left_counts are Strings, so a total or a "none left" check needs both
         * parsed; the class does not enforce any relation between them.
         */
        private String used_counts;
        private String left_counts;
        /**
         * Kept as given, with no date parsing or format check.
         */
        private String last_time;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDetail_url() {
            return detail_url;
        }

        public void setDetail_url(String detail_url) {
            this.detail_url = detail_url;
        }

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public String getUsed_counts() {
            return used_counts;
        }

        public void setUsed_counts(String used_counts) {
            this.used_counts = used_counts;
        }

        public String getLeft_counts() {
            return left_counts;
        }

        public void setLeft_counts(String left_counts) {
            this.left_counts = left_counts;
        }

        public String getLast_time() {
            return last_time;
        }

        public void setLast_time(String last_time) {
            this.last_time = last_time;
        }
    }

    /**
     * One purchase, a name and a buy_time. It lacks equals and hashCode overrides, so two records
     * with the same text are still distinct in collections.
     */
    public static class PurchaseRecord {
        private String name;
        private String buy_time;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns buy_time exactly as set. Sorting purchases by it as a String orders them
         * lexically, not by date.
         */
        public String getBuy_time() {
            return buy_time;
        }

        public void setBuy_time(String buy_time) {
            this.buy_time = buy_time;
        }
    }
}
