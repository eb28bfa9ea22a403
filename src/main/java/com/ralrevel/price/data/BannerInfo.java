/*
 * Holds one banner entry: display text and label, image, target and download URLs, login and
 * enabled flags, an aspect ratio and two analytics identifiers. It moves between Android
 * components as a Parcel. writeToParcel and the Parcel constructor must handle the fields in the
 * same sequence, which is not the declaration order. CREATOR rebuilds instances through that
 * constructor.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralrevel.price.data.home.HomeInfo;

public class BannerInfo implements Parcelable {

    private String key;
    private String text;
    private String label;
    private String umeng_event_id;
    /**
     * Parcelled with writeParcelable, so this nested HomeInfo type must itself implement
     * Parcelable.
     */
    private HomeInfo.ZhugeIO zhugeio;
    private String pic_url;
    private String url;
    private boolean need_login;
    private boolean enabled;
    /**
     * Reads 0.0 until set; it is the last value in the parcel even though it is declared before
     * down_url.
     */
    private double aspect_ratio;
    private String down_url;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getAspect_ratio() {
        return aspect_ratio;
    }

    public void setAspect_ratio(double aspect_ratio) {
        this.aspect_ratio = aspect_ratio;
    }

    public String getDown_url() {
        return down_url;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public String getUmeng_event_id() {
        return umeng_event_id;
    }

    public void setUmeng_event_id(String umeng_event_id) {
        this.umeng_event_id = umeng_event_id;
    }

    public HomeInfo.ZhugeIO getZhugeio() {
        return zhugeio;
    }

    public void setZhugeio(HomeInfo.ZhugeIO zhugeio) {
        this.zhugeio = zhugeio;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isNeed_login() {
        return need_login;
    }

    public void setNeed_login(boolean need_login) {
        this.need_login = need_login;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.text);
        dest.writeString(this.label);
        dest.writeString(this.umeng_event_id);
        // writeParcelable records the class name before the object, and a null zhugeio is written
        // as a null marker, so the reader gets null back.
        dest.writeParcelable(this.zhugeio, flags);
        dest.writeString(this.pic_url);
        dest.writeString(this.url);
        dest.writeString(this.down_url);
        // Each boolean goes out as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.need_login ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.aspect_ratio);
    }

    public BannerInfo() {
    }

    /**
     * Called only through CREATOR; reads fields back in the writeToParcel order.
     */
    protected BannerInfo(Parcel in) {
        this.key = in.readString();
        this.text = in.readString();
        this.label = in.readString();
        this.umeng_event_id = in.readString();
        // ZhugeIO's class loader is passed so the class name stored in the parcel can be resolved.
        this.zhugeio = in.readParcelable(HomeInfo.ZhugeIO.class.getClassLoader());
        this.pic_url = in.readString();
        this.url = in.readString();
        this.down_url = in.readString();
        this.need_login = in.readByte() != 0;
        this.enabled = in.readByte() != 0;
        this.aspect_ratio = in.readDouble();
    }

    /**
     * Android looks up this static field by name to unmarshal BannerInfo; newArray sizes typed
     * arrays when lists of banners are read.
     */
    public static final Creator<BannerInfo> CREATOR = new Creator<BannerInfo>() {
        @Override
        public BannerInfo createFromParcel(Parcel source) {
            return new BannerInfo(source);
        }

        @Override
        public BannerInfo[] newArray(int size) {
            return new BannerInfo[size];
        }
    };
}
