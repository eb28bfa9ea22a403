/*
 * Serializable record of one vehicle-condition comment: its own id, the report id it belongs to,
 * c2b and b2c prices, a transfer count, an items JSON string and free comment text, all kept as
 * Strings.
 */
package com.ralrevel.price.data;

import java.io.Serializable;

/**
 * 车况点评车况信息
 */

public class CarCommentBaseInfo implements Serializable {
    private String id;
    private String report_id;
    /**
     * Prices and transfer_times are Strings, so any arithmetic needs parsing by the caller, which
     * must handle null or non-numeric text.
     */
    private String my_c2b_price;
    private String my_b2c_price;
    private String transfer_times;
    /**
     * Kept as raw JSON text; nothing here parses it, so callers decode it themselves.
     */
    private String items_json;
    private String comments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public String getMy_c2b_price() {
        return my_c2b_price;
    }

    public void setMy_c2b_price(String my_c2b_price) {
        this.my_c2b_price = my_c2b_price;
    }

    public String getMy_b2c_price() {
        return my_b2c_price;
    }

    public void setMy_b2c_price(String my_b2c_price) {
        this.my_b2c_price = my_b2c_price;
    }

    public String getTransfer_times() {
        return transfer_times;
    }

    public void setTransfer_times(String transfer_times) {
        this.transfer_times = transfer_times;
    }

    public String getItems_json() {
        return items_json;
    }

    public void setItems_json(String items_json) {
        this.items_json = items_json;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
