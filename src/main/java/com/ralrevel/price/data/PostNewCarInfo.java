/*
 * Holds new-car details as a Parcelable: model, series and brand ids with their names, exterior
 * and interior colours, province and city ids, retail and wholesale prices, a description, a list
 * of City sale locations, stock type, delivery day, picture URLs and a list of nested VideoInfo
 * entries. Setters fill the object and writeToParcel flattens it in a fixed order. The protected
 * Parcel constructor, reached through CREATOR, reads it back in that same order. VideoInfo pairs a
 * path with a thumbs string and parcels itself the same way, so the outer object can carry its
 * videos inside one parcel.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PostNewCarInfo implements Parcelable {

    private String model_id;
    private String model_name;
    private String series_id;
    private String series_name;
    private String brand_id;
    private String brand_name;
    private String general_color;
    private String interior_color;
    private String interior_color_name;
    private String prov_id;
    private String city_id;
    private String retail_price;
    private String wholesale_price;
    private String desc;
    /**
     * Parcelled through City's own Parcelable code and rebuilt with City.CREATOR; a null list
     * stays null after the round trip.
     */
    private List<City> sale_locations;
    private String stock_type;
    private String delivery_day;
    /**
     * Written with writeStringList and read with createStringArrayList, so after a round trip it
     * is an ArrayList, or null if null was written.
     */
    private List<String> pic_urls;
    /**
     * Starts as an empty list, so a freshly built object can have videos added through
     * getVideo_info without a null check. The Parcel constructor replaces it with whatever was
     * parcelled.
     */
    private ArrayList<VideoInfo> video_info = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so additions made through it are what writeToParcel
     * sends.
     */
    public ArrayList<VideoInfo> getVideo_info() {
        return video_info;
    }

    /**
     * Accepts null, which replaces the default empty list; writeTypedList then records a null
     * marker, and the list reads back as null.
     */
    public void setVideo_info(ArrayList<VideoInfo> video_info) {
        this.video_info = video_info;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getGeneral_color() {
        return general_color;
    }

    public void setGeneral_color(String general_color) {
        this.general_color = general_color;
    }

    public String getInterior_color() {
        return interior_color;
    }

    public void setInterior_color(String interior_color) {
        this.interior_color = interior_color;
    }

    public String getInterior_color_name() {
        return interior_color_name;
    }

    public void setInterior_color_name(String interior_color_name) {
        this.interior_color_name = interior_color_name;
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

    public String getRetail_price() {
        return retail_price;
    }

    public void setRetail_price(String retail_price) {
        this.retail_price = retail_price;
    }

    public String getWholesale_price() {
        return wholesale_price;
    }

    public void setWholesale_price(String wholesale_price) {
        this.wholesale_price = wholesale_price;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<City> getSale_locations() {
        return sale_locations;
    }

    public void setSale_locations(List<City> sale_locations) {
        this.sale_locations = sale_locations;
    }

    public String getStock_type() {
        return stock_type;
    }

    public void setStock_type(String stock_type) {
        this.stock_type = stock_type;
    }

    public String getDelivery_day() {
        return delivery_day;
    }

    public void setDelivery_day(String delivery_day) {
        this.delivery_day = delivery_day;
    }

    public List<String> getPic_urls() {
        return pic_urls;
    }

    public void setPic_urls(List<String> pic_urls) {
        this.pic_urls = pic_urls;
    }

    /**
     * 0: the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fixed order: 14 strings, then sale_locations, stock_type, delivery_day, pic_urls and
     * video_info. The Parcel constructor reads purely by position, so both methods must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.model_id);
        dest.writeString(this.model_name);
        dest.writeString(this.series_id);
        dest.writeString(this.series_name);
        dest.writeString(this.brand_id);
        dest.writeString(this.brand_name);
        dest.writeString(this.general_color);
        dest.writeString(this.interior_color);
        dest.writeString(this.interior_color_name);
        dest.writeString(this.prov_id);
        dest.writeString(this.city_id);
        dest.writeString(this.retail_price);
        dest.writeString(this.wholesale_price);
        dest.writeString(this.desc);
        dest.writeTypedList(this.sale_locations);
        dest.writeString(this.stock_type);
        dest.writeString(this.delivery_day);
        // writeStringList stores the count, or a null marker, followed by each string.
        dest.writeStringList(this.pic_urls);
        dest.writeTypedList(this.video_info);
    }

    /**
     * One video entry, a path string and a thumbs string, parcelled in that order. There is no
     * no-argument constructor; the only one reads both values from a Parcel.
     */
    public static class VideoInfo implements Parcelable {
        private String path;
        private String thumbs;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getThumbs() {
            return thumbs;
        }

        public void setThumbs(String thumbs) {
            this.thumbs = thumbs;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * path goes before thumbs; the Parcel constructor must mirror this order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.path);
            dest.writeString(this.thumbs);
        }

        protected VideoInfo(Parcel in) {
            this.path = in.readString();
            this.thumbs = in.readString();
        }

        /**
         * Used by PostNewCarInfo's Parcel constructor, through createTypedArrayList, to rebuild
         * each video entry.
         */
        public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
            @Override
            public VideoInfo createFromParcel(Parcel source) {
                return new VideoInfo(source);
            }

            @Override
            public VideoInfo[] newArray(int size) {
                return new VideoInfo[size];
            }
        };
    }

    /**
     * Leaves every field null except video_info, which starts as an empty list.
     */
    public PostNewCarInfo() {
    }

    /**
     * Mirrors writeToParcel's order exactly; reading out of step would put values into the wrong
     * fields with no error raised.
     */
    protected PostNewCarInfo(Parcel in) {
        this.model_id = in.readString();
        this.model_name = in.readString();
        this.series_id = in.readString();
        this.series_name = in.readString();
        this.brand_id = in.readString();
        this.brand_name = in.readString();
        this.general_color = in.readString();
        this.interior_color = in.readString();
        this.interior_color_name = in.readString();
        this.prov_id = in.readString();
        this.city_id = in.readString();
        this.retail_price = in.readString();
        this.wholesale_price = in.readString();
        this.desc = in.readString();
        // City.CREATOR rebuilds each sale location; a null list that was written comes back null.
        this.sale_locations = in.createTypedArrayList(City.CREATOR);
        this.stock_type = in.readString();
        this.delivery_day = in.readString();
        this.pic_urls = in.createStringArrayList();
        // Overwrites the default empty list, so video_info is null here if null was written.
        this.video_info = in.createTypedArrayList(VideoInfo.CREATOR);
    }

    /**
     * Android's factory for rebuilding PostNewCarInfo objects and arrays of them from a Parcel.
     */
    public static final Creator<PostNewCarInfo> CREATOR = new Creator<PostNewCarInfo>() {
        @Override
        public PostNewCarInfo createFromParcel(Parcel source) {
            return new PostNewCarInfo(source);
        }

        @Override
        public PostNewCarInfo[] newArray(int size) {
            return new PostNewCarInfo[size];
        }
    };
}
