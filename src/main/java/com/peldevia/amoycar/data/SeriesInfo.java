package com.peldevia.amoycar.data;

/**
 * One car series of a brand, as find_series_by_brand lists it under its group (the maker or import
 * group the series list shows as a header).
 */
public class SeriesInfo {
    private int id;
    private String name;
    private String seriesGroupName;
    private String alias_name;
    private String lowestPrice;
    private String highestPrice;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getSeriesGroupName() { return seriesGroupName; }

    public void setSeriesGroupName(String seriesGroupName) { this.seriesGroupName = seriesGroupName; }

    public String getAlias_name() { return alias_name; }

    public void setAlias_name(String alias_name) { this.alias_name = alias_name; }

    public String getLowestPrice() { return lowestPrice; }

    public void setLowestPrice(String lowestPrice) { this.lowestPrice = lowestPrice; }

    public String getHighestPrice() { return highestPrice; }

    public void setHighestPrice(String highestPrice) { this.highestPrice = highestPrice; }
}
