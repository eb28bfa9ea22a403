/*
 * Holds a date, a trend_date and an eval_price, all strings, with no conversion.
 */
package com.ralrevel.price.data;

public class PriceModel {

    private String date;
    private String trend_date;
    private String eval_price;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTrend_Date() {
        return trend_date;
    }

    /**
     * Writes trend_date; despite the parameter name, it never touches the date field, which only
     * setDate changes.
     */
    public void setTrend_Date(String date) {
        this.trend_date = date;
    }

    public String getEval_price() {
        return eval_price;
    }

    public void setEval_price(String eval_price) {
        this.eval_price = eval_price;
    }
}
