package com.peldevia.amoycar.data;

/**
 * The car description a chosen model is returned with, as JSON (the "params" extra).
 */
public class SheetInfo {
    private String brand;
    private String series;
    private int model;
    private String city;
    private String prov;
    private String reg_date;
    private String mile;
    private String type;

    public void setBrand(String brand) { this.brand = brand; }

    public void setSeries(String series) { this.series = series; }

    public void setModel(int model) { this.model = model; }

    public void setCity(String city) { this.city = city; }

    public void setProv(String prov) { this.prov = prov; }

    public void setReg_date(String reg_date) { this.reg_date = reg_date; }

    public void setMile(String mile) { this.mile = mile; }

    public void setType(String type) { this.type = type; }
}
