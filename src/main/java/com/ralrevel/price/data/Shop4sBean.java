/*
 * Plain holder of a dealer's name, price and address as strings. Each field has one getter and one
 * setter, with no validation or conversion.
 */
package com.ralrevel.price.data;

public class Shop4sBean {

    private String dealer_name;
    private String price;
    private String dealer_address;

    public String getDealer_name() {
        return dealer_name;
    }

    public void setDealer_name(String dealer_name) {
        this.dealer_name = dealer_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDealer_address() {
        return dealer_address;
    }

    public void setDealer_address(String dealer_address) {
        this.dealer_address = dealer_address;
    }
}
