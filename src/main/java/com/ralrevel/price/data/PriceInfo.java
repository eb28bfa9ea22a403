/*
 * Plain holder for one price entry: a price id, dealer name, price, an int deal status, user id,
 * user telephone and creation time. Each field has one setter and one getter, with no validation,
 * parsing or other logic.
 */
package com.ralrevel.price.data;

public class PriceInfo {

    private String price_id;
    private String dealer_name;
    private String price;
    /**
     * The only int field, so it reads 0, never null, until setStatus_deal is called.
     */
    private int status_deal;
    private String user_id;
    private String user_tel;
    /**
     * Kept as text exactly as given; nothing here parses or formats it.
     */
    private String create_time;


    public void setPrice_id(String price_id) {
        this.price_id = price_id;
    }

    public void setDealer_name(String dealer_name) {
        this.dealer_name = dealer_name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus_deal(int status_deal) {
        this.status_deal = status_deal;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getPrice_id() {
        return price_id;
    }

    public String getDealer_name() {
        return dealer_name;
    }

    public String getPrice() {
        return price;
    }

    public int getStatus_deal() {
        return status_deal;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_tel() {
        return user_tel;
    }

    public String getCreate_time() {
        return create_time;
    }
}
