/*
 * Car search filter criteria that can be passed between Android components as a Parcelable: every
 * criterion is a nullable string except the has_new flag, a list of IgnoreCitiesBean province/city
 * pairs and a list of PlatformCarConfig entries. Values go in through the setters and are
 * flattened by writeToParcel; the Parcel constructor, reached through CREATOR, reads them back in
 * exactly the same sequence. The parcel sequence is not the field declaration sequence (liter
 * precedes gear, and title follows ignore_cities). Any added field must therefore sit at the same
 * position in both writeToParcel and the Parcel constructor. Getters hand back the stored
 * references, including the lists themselves, so changes made to a returned list show up in this
 * filter.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PlatformFilter implements Parcelable {

    private String id;
    private String mile;
    private String year;
    private String brand_id;
    private String series_id;
    private String model_id;
    private String price;
    private String seller_type;
    private String prov_id;
    private String city_id;
    private String engine;
    private String liter;
    private String gear;
    private String maker_type;
    private String color;
    private String car_source;
    /**
     * Parcelled as a plain string like the others; no meaning is attached to it anywhere in this
     * class.
     */
    private String ds;
    private String fuel_type;
    private String level;
    private String drive_type;
    private String body_type;
    private String city_name;
    private String prov_name;
    private String brand_name;
    private String series_name;
    private String model_name;
    private boolean has_new;
    private String title;
    /**
     * Written with writeTypedList and rebuilt with createTypedArrayList, so a null list survives
     * the round trip as null and a non-null one comes back as a new ArrayList of freshly built
     * IgnoreCitiesBean objects.
     */
    private List<IgnoreCitiesBean> ignore_cities;
    /**
     * Parcelled the same way as ignore_cities, but through PlatformCarConfig.CREATOR, and it is
     * the very last value in the parcel.
     */
    private List<PlatformCarConfig> highlight_configs;

    /**
     * Returns the stored list itself, not a copy; it is null until set, or when the parcel it was
     * read from carried null.
     */
    public List<PlatformCarConfig> getHighlight_configs() {
        return highlight_configs;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list are
     * visible here and are included in the next writeToParcel.
     */
    public void setHighlight_configs(List<PlatformCarConfig> highlight_configs) {
        this.highlight_configs = highlight_configs;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMile() {
        return mile;
    }

    public void setMile(String mile) {
        this.mile = mile;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSeller_type() {
        return seller_type;
    }

    public void setSeller_type(String seller_type) {
        this.seller_type = seller_type;
    }

    public String getProv_id() {
        return prov_id;
    }

    public void setProv_id(String prov_id) {
        this.prov_id = prov_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    /**
     * gear is parcelled right after liter even though its accessors are declared first; the parcel
     * order, not this order, is what must stay stable.
     */
    public String getGear() {
        return gear;
    }

    public void setGear(String gear) {
        this.gear = gear;
    }

    public String getLiter() {
        return liter;
    }

    public void setLiter(String liter) {
        this.liter = liter;
    }

    public String getMaker_type() {
        return maker_type;
    }

    public void setMaker_type(String maker_type) {
        this.maker_type = maker_type;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCar_source() {
        return car_source;
    }

    public void setCar_source(String car_source) {
        this.car_source = car_source;
    }

    public String getDs() {
        return ds;
    }

    public void setDs(String ds) {
        this.ds = ds;
    }

    public String getFuel_type() {
        return fuel_type;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getDrive_type() {
        return drive_type;
    }

    public void setDrive_type(String drive_type) {
        this.drive_type = drive_type;
    }

    public String getBody_type() {
        return body_type;
    }

    public void setBody_type(String body_type) {
        this.body_type = body_type;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getProv_name() {
        return prov_name;
    }

    public void setProv_name(String prov_name) {
        this.prov_name = prov_name;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * False for a new instance; in a parcel it travels as a single byte, 1 for true and 0 for
     * false.
     */
    public boolean isHas_new() {
        return has_new;
    }

    public void setHas_new(boolean has_new) {
        this.has_new = has_new;
    }

    /**
     * Same reference behaviour as getHighlight_configs: the live list or null, never a copy.
     */
    public List<IgnoreCitiesBean> getIgnore_cities() {
        return ignore_cities;
    }

    public void setIgnore_cities(List<IgnoreCitiesBean> ignore_cities) {
        this.ignore_cities = ignore_cities;
    }

    /**
     * One province/city pair held as two ints, both 0 until set. It parcels itself as prov then
     * city, and its protected constructor reads them back in that order.
     */
    public static class IgnoreCitiesBean implements Parcelable {

        private int prov;
        private int city;


        public int getProv() {
            return prov;
        }

        public void setProv(int prov) {
            this.prov = prov;
        }

        public int getCity() {
            return city;
        }

        public void setCity(int city) {
            this.city = city;
        }

        /**
         * 0 tells Android that the parcel carries no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * prov is written before city; the Parcel constructor below must read them in the same
         * order or the two values swap.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.prov);
            dest.writeInt(this.city);
        }

        /**
         * Builds a pair in code; both values stay 0 until the setters run.
         */
        public IgnoreCitiesBean() {
        }

        protected IgnoreCitiesBean(Parcel in) {
            this.prov = in.readInt();
            this.city = in.readInt();
        }

        /**
         * Factory Android uses to rebuild IgnoreCitiesBean objects; PlatformFilter's Parcel
         * constructor passes it to createTypedArrayList for each element.
         */
        public static final Creator<IgnoreCitiesBean> CREATOR = new Creator<IgnoreCitiesBean>() {
            @Override
            public IgnoreCitiesBean createFromParcel(Parcel source) {
                return new IgnoreCitiesBean(source);
            }

            @Override
            public IgnoreCitiesBean[] newArray(int size) {
                return new IgnoreCitiesBean[size];
            }
        };
    }


    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 26 strings first, then has_new as a byte, then ignore_cities, title and
     * highlight_configs. Reading goes purely by position, so this sequence is the wire format.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.mile);
        dest.writeString(this.year);
        dest.writeString(this.brand_id);
        dest.writeString(this.series_id);
        dest.writeString(this.model_id);
        dest.writeString(this.price);
        dest.writeString(this.seller_type);
        dest.writeString(this.prov_id);
        dest.writeString(this.city_id);
        dest.writeString(this.engine);
        dest.writeString(this.liter);
        dest.writeString(this.gear);
        dest.writeString(this.maker_type);
        dest.writeString(this.color);
        dest.writeString(this.car_source);
        dest.writeString(this.ds);
        dest.writeString(this.fuel_type);
        dest.writeString(this.level);
        dest.writeString(this.drive_type);
        dest.writeString(this.body_type);
        dest.writeString(this.city_name);
        dest.writeString(this.prov_name);
        dest.writeString(this.brand_name);
        dest.writeString(this.series_name);
        dest.writeString(this.model_name);
        // The boolean is stored as a byte; the reader treats any non-zero byte as true.
        dest.writeByte(this.has_new ? (byte) 1 : (byte) 0);
        // writeTypedList records the list size, or a null marker, then writes each element through
        // its own writeToParcel.
        dest.writeTypedList(this.ignore_cities);
        dest.writeString(this.title);
        dest.writeTypedList(this.highlight_configs);
    }

    /**
     * Empty filter: every string and list is null and has_new is false.
     */
    public PlatformFilter() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Reading out of step would not fail;
     * it would shift every later value into the wrong field.
     */
    protected PlatformFilter(Parcel in) {
        this.id = in.readString();
        this.mile = in.readString();
        this.year = in.readString();
        this.brand_id = in.readString();
        this.series_id = in.readString();
        this.model_id = in.readString();
        this.price = in.readString();
        this.seller_type = in.readString();
        this.prov_id = in.readString();
        this.city_id = in.readString();
        this.engine = in.readString();
        this.liter = in.readString();
        this.gear = in.readString();
        this.maker_type = in.readString();
        this.color = in.readString();
        this.car_source = in.readString();
        this.ds = in.readString();
        this.fuel_type = in.readString();
        this.level = in.readString();
        this.drive_type = in.readString();
        this.body_type = in.readString();
        this.city_name = in.readString();
        this.prov_name = in.readString();
        this.brand_name = in.readString();
        this.series_name = in.readString();
        this.model_name = in.readString();
        // Any non-zero byte gives true, matching the 1 or 0 written by writeToParcel.
        this.has_new = in.readByte() != 0;
        // Returns null when a null list was written, otherwise a new ArrayList.
        this.ignore_cities = in.createTypedArrayList(IgnoreCitiesBean.CREATOR);
        this.title = in.readString();
        // Last read, matching the last write; PlatformCarConfig.CREATOR builds each element.
        highlight_configs = in.createTypedArrayList(PlatformCarConfig.CREATOR);
    }

    /**
     * Android calls createFromParcel to rebuild a PlatformFilter; newArray serves the parcelling
     * of PlatformFilter arrays.
     */
    public static final Creator<PlatformFilter> CREATOR = new Creator<PlatformFilter>() {
        @Override
        public PlatformFilter createFromParcel(Parcel source) {
            return new PlatformFilter(source);
        }

        @Override
        public PlatformFilter[] newArray(int size) {
            return new PlatformFilter[size];
        }
    };

}
