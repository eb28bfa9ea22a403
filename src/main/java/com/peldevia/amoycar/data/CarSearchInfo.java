package com.peldevia.amoycar.data;

/**
 * A brand or series found by name (fuzzy search, hot searches, search history). brand and series are
 * ids as text; series "0" marks a brand-only hit.
 */
public class CarSearchInfo {
    private String brand;
    private String series;
    private String title;
    private String brand_name;
    private String category;

    public String getBrand() { return brand; }

    public void setBrand(String brand) { this.brand = brand; }

    public String getSeries() { return series; }

    public void setSeries(String series) { this.series = series; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getBrand_name() { return brand_name; }

    public void setBrand_name(String brand_name) { this.brand_name = brand_name; }

    public String getCategory() { return category; }

    public void setCategory(String category) { this.category = category; }

    /** The lists show entries through ArrayAdapter, which shows this text. */
    @Override
    public String toString() {
        return title;
    }
}
