package com.ralrevel.price.data;

/**
 * A model-name search hit: type 0 names a brand/series (ids in brand and series), any other type
 * a free model name carried in title.
 */
public class ModelNameSearchInfo {
    private String title = "";
    private int type;
    private String brand = "";
    private String series = "";
    private String brand_name = "";
    private String series_name = "";

    public ModelNameSearchInfo(String title) {
        this.title = title;
        this.type = 1;
    }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public int getType() { return type; }

    public String getBrand() { return brand; }

    public String getSeries() { return series; }

    public String getBrand_name() { return brand_name; }

    public String getSeries_name() { return series_name; }
}
