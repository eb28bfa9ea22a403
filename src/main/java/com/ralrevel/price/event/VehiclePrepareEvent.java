/*
 * Bundles thirteen strings about one vehicle: VIN, brand, series and model ids, model name, city
 * id and name, registration date, mileage, engine number, registration year bounds and plate
 * number. The constructor sets every field, and each field has a getter and a setter. All values
 * are Strings, including ids and years, so nothing here parses or validates them.
 */
package com.ralrevel.price.event;

public class VehiclePrepareEvent {
    /**
     * Fields are package-private, so code in this package can read them directly as well as
     * through the getters.
     */
    String vin;
    String brand_id;
    String series_id;
    String model_id;
    String city_id;
    String reg_date;
    String mile_age;
    String engine_no;
    String model_name;
    String city_name;
    /**
     * These "0" defaults never survive construction, because the only constructor overwrites both
     * with its arguments, which may be null.
     */
    String min_reg_year = "0";
    String max_reg_year = "0";
    String plate_no;

    /**
     * Parameter order differs from field order: model_name follows model_id, and city_name follows
     * city_id. With thirteen String parameters a misplaced argument still compiles, so callers
     * must match this exact sequence.
     */
    public VehiclePrepareEvent(String vin, String brand_id, String series_id,
                               String model_id,String model_name, String city_id,String city_name, String reg_date, String
                                       mile_age, String engine_no, String min_reg_year ,String max_reg_year,String plate_no) {
        this.vin = vin;
        this.brand_id = brand_id;
        this.series_id = series_id;
        this.model_id = model_id;
        this.city_id = city_id;
        this.reg_date = reg_date;
        this.mile_age = mile_age;
        this.engine_no = engine_no;
        this.model_name = model_name;
        this.city_name = city_name;
        this.min_reg_year = min_reg_year;
        this.max_reg_year = max_reg_year;
        this.plate_no = plate_no;
    }

    public String getPlate_no() {
        return plate_no;
    }

    public void setPlate_no(String plate_no) {
        this.plate_no = plate_no;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getReg_date() {
        return reg_date;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public String getMile_age() {
        return mile_age;
    }

    public void setMile_age(String mile_age) {
        this.mile_age = mile_age;
    }

    public String getEngine_no() {
        return engine_no;
    }

    public void setEngine_no(String engine_no) {
        this.engine_no = engine_no;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    /**
     * Returns whatever was last stored, possibly null; a caller comparing years must parse it, and
     * Integer.parseInt throws on null or non-numeric text.
     */
    public String getMin_reg_year() {
        return min_reg_year;
    }

    public void setMin_reg_year(String min_reg_year) {
        this.min_reg_year = min_reg_year;
    }

    public String getMax_reg_year() {
        return max_reg_year;
    }

    public void setMax_reg_year(String max_reg_year) {
        this.max_reg_year = max_reg_year;
    }
}
