/*
 * Carries one car series' listing data: an id, name, bid, a low and high price bound kept as
 * strings, an image reference, a stop_sale value, plus an initial and a line flag. The constructor
 * fixes every value, and the seven private fields have getters only, while initial and line are
 * public and non-final, so any caller can reassign them directly.
 */
package com.ralrevel.price.data;

public class CarSeriesPrice {
    private String id;
    private String name;
    private String bid;
    private String price_range_low;
    private String price_range_high;
    private String image;
    private String stop_sale;
    
    public String initial;
    public boolean line;

    /**
     * Arguments are stored as given, with no null or format check; the price bounds stay strings,
     * so any numeric comparison has to parse them first.
     */
    public CarSeriesPrice( String id, String name, String bid, String price_range_low, String price_range_high, String image, String stop_sale, String initial, boolean line ) {
        this.id = id;
        this.name = name;
        this.bid = bid;
        this.price_range_low = price_range_low;
        this.price_range_high = price_range_high;
        this.image = image;
        this.stop_sale = stop_sale;
        this.initial = initial;
        this.line = line;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBid() {
        return bid;
    }

    public String getPrice_range_low() {
        return price_range_low;
    }

    public String getPrice_range_high() {
        return price_range_high;
    }

    public String getImage() {
        return image;
    }

    public String getStop_sale() {
        return stop_sale;
    }

    public String getInitial() {
        return initial;
    }

    public boolean isLine() {
        return line;
    }
}
