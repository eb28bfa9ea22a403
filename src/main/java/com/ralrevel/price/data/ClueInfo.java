/*
 * Holds a clue record as plain data: Item detail rows, certification, price and service price
 * strings each paired with a key field, a reject reason and a reporter count. Each field has a
 * plain getter and setter with no validation, and every value except the list, counts and prices
 * included, is kept as a string.
 */
package com.ralrevel.price.data;

import java.util.List;

/**
 * Fields are package-private, so classes in com.ralrevel.price.data can read and write them without
 * the accessors.
 */
public class ClueInfo {

    /**
     * Same Item type used by ClueDetail's lists; the setter stores the caller's list reference, so
     * later changes to that list show here.
     */
    List<Item>detail;
    String need_cert;   //是否需要证件
    String price_key;
    String id;			//举报id
    String clue_user_num;	//举报人数
    String service_price;
    String service_price_key;
    /**
     * Null unless the source data supplied a reason; nothing in this class derives it from other
     * fields.
     */
    String reject_reason;
    String price;

    public List<Item> getDetail() {
        return detail;
    }

    public void setDetail(List<Item> detail) {
        this.detail = detail;
    }

    public String getNeed_cert() {
        return need_cert;
    }

    public void setNeed_cert(String need_cert) {
        this.need_cert = need_cert;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice_key() {
        return price_key;
    }

    public void setPrice_key(String price_key) {
        this.price_key = price_key;
    }

    public String getClue_user_num() {
        return clue_user_num;
    }

    public void setClue_user_num(String clue_user_num) {
        this.clue_user_num = clue_user_num;
    }

    public String getService_price() {
        return service_price;
    }

    public void setService_price(String service_price) {
        this.service_price = service_price;
    }

    public String getService_price_key() {
        return service_price_key;
    }

    public void setService_price_key(String service_price_key) {
        this.service_price_key = service_price_key;
    }

    public String getReject_reason() {
        return reject_reason;
    }

    public void setReject_reason(String reject_reason) {
        this.reject_reason = reject_reason;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
