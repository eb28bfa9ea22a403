/*
 * Models a viewer list: a list of ViewerInfo entries, a showMore flag, and a Count with three
 * integer totals. Gson fills the fields through the @SerializedName keys, so the JSON names list,
 * show_more and count decide what lands where. The nested classes are static, so Gson can build
 * them without an outer instance, and each is read and written only through its own accessor
 * pairs.
 */
package com.ralrevel.price.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CarViewer {

    @SerializedName("list")
    private List<ViewerInfo> list;
    @SerializedName("show_more")
    private boolean showMore;
    /**
     * If the count key is absent from the JSON, count stays null, so callers of getCount must
     * check before reading the totals.
     */
    @SerializedName("count")
    private Count count;

    public Count getCount() {
        return count;
    }

    public void setCount(Count count) {
        this.count = count;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public List<ViewerInfo> getList() {
        return list;
    }

    public void setList(List<ViewerInfo> list) {
        this.list = list;
    }

    /**
     * The int fields stay 0 when a key is missing from the JSON, so a zero total and an absent
     * total look the same here.
     */
    public static class Count {
        @SerializedName("wholesale_count")
        private int wholesaleCount;
        @SerializedName("new_car_count")
        private int newCarCount;
        @SerializedName("retail_count")
        private int retailCount;

        public int getNewCarCount() {
            return newCarCount;
        }

        public void setNewCarCount(int newCarCount) {
            this.newCarCount = newCarCount;
        }

        public int getRetailCount() {
            return retailCount;
        }

        public void setRetailCount(int retailCount) {
            this.retailCount = retailCount;
        }

        public int getWholesaleCount() {
            return wholesaleCount;
        }

        public void setWholesaleCount(int wholesaleCount) {
            this.wholesaleCount = wholesaleCount;
        }
    }

    /**
     * One viewer entry; the JSON key id is stored as carId and is_record as jobRecord, so these
     * accessor names do not match their keys.
     */
    public static class ViewerInfo {
        @SerializedName("id")
        private String carId;
        /**
         * An int rather than a boolean, so values other than 0 and 1 pass through unchanged.
         */
        @SerializedName("car_viewer_contact_button")
        private int carViewerContactButton;
        @SerializedName("content")
        private String content;
        @SerializedName("highlight_content")
        private String highlightContent;
        @SerializedName("car_desc")
        private String carDesc;
        @SerializedName("is_record")
        private boolean jobRecord;
        /**
         * type and uuid_en carry no annotation, so Gson matches them by field name, and renaming
         * either field changes the JSON key it reads.
         */
        private String type;
        private String uuid_en;
        /**
         * Kept as a string; any ordering by time must parse it first.
         */
        @SerializedName("timestamp")
        private String timestamp;
        @SerializedName("red_point")
        private boolean redPoint;

        public int getCarViewerContactButton() {
            return carViewerContactButton;
        }

        public void setCarViewerContactButton(int carViewerContactButton) {
            this.carViewerContactButton = carViewerContactButton;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUuid_en() {
            return uuid_en;
        }

        public void setUuid_en(String uuid_en) {
            this.uuid_en = uuid_en;
        }

        public boolean isJobRecord() {
            return jobRecord;
        }

        public void setJobRecord(boolean jobRecord) {
            this.jobRecord = jobRecord;
        }

        public String getCarId() {
            return carId;
        }

        public void setCarId(String carId) {
            this.carId = carId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getHighlightContent() {
            return highlightContent;
        }

        public void setHighlightContent(String highlightContent) {
            this.highlightContent = highlightContent;
        }

        public String getCarDesc() {
            return carDesc;
        }

        public void setCarDesc(String carDesc) {
            this.carDesc = carDesc;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public boolean isRedPoint() {
            return redPoint;
        }

        public void setRedPoint(boolean redPoint) {
            this.redPoint = redPoint;
        }
    }
}
