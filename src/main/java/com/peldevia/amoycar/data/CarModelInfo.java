package com.peldevia.amoycar.data;

/**
 * A model as find_model_by_series lists it; year_text is the year key it was listed under.
 */
public class CarModelInfo implements Cloneable {
    private int id;
    private String name;
    private String price;
    private String liter;
    private String gear_type;
    private String year_text;

    public int getId() { return id; }

    public String getName() { return name; }

    public String getPrice() { return price; }

    public String getLiter() { return liter; }

    public String getGear_type() { return gear_type; }

    public String getYear_text() { return year_text; }

    public void setYear_text(String year_text) { this.year_text = year_text; }

    @Override
    public CarModelInfo clone() {
        try {
            return (CarModelInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
