package com.ralrevel.price.data;

/**
 * 车型搜索结果与搜索历史：品牌、车系 id 与标题
 */
public class CarSearchInfo {
    private String brand;
    private String series;
    private String title;
    private String brand_name;
    private String category;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** The lists show a search by its title (ArrayAdapter rows). */
    @Override
    public String toString() {
        return title;
    }
}
