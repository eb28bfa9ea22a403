/*
 * Holds one splash entry: separate link, image URL and browser flags for each platform, plus a
 * nested three-string tracking bean. It can be passed between Android components as a Parcel.
 * Values come either from setters after the no-arg constructor or from CREATOR, which calls the
 * Parcel constructor. writeToParcel and that constructor must handle the same fields in the same
 * order, because a Parcel has no field names and is read back by position. The nested ZhugeioBean
 * follows the same pattern and is written inside the parent's parcel.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SplashInfo implements Parcelable {

    private String id;
    private String title;
    /**
     * activity_type, need_login, both use_sys_browser flags and closed are kept as raw ints that
     * nothing here interprets; an instance built with the no-arg constructor holds 0 in each until
     * a setter runs.
     */
    private int activity_type;
    private int need_login;
    private String ios_link;
    private String android_link;
    private String ios_image_url;
    private String android_image_url;
    private int ios_use_sys_browser;
    private int android_use_sys_browser;
    private int closed;
    private String umeng_event_id;
    /**
     * May stay null; writeToParcel and the Parcel constructor carry a null value through
     * unchanged.
     */
    private ZhugeioBean zhugeio;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActivity_type(int activity_type) {
        this.activity_type = activity_type;
    }

    public void setNeed_login(int need_login) {
        this.need_login = need_login;
    }

    public void setIos_link(String ios_link) {
        this.ios_link = ios_link;
    }

    public void setAndroid_link(String android_link) {
        this.android_link = android_link;
    }

    public void setIos_image_url(String ios_image_url) {
        this.ios_image_url = ios_image_url;
    }

    public void setAndroid_image_url(String android_image_url) {
        this.android_image_url = android_image_url;
    }

    public void setIos_use_sys_browser(int ios_use_sys_browser) {
        this.ios_use_sys_browser = ios_use_sys_browser;
    }

    public void setAndroid_use_sys_browser(int android_use_sys_browser) {
        this.android_use_sys_browser = android_use_sys_browser;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public void setUmeng_event_id(String umeng_event_id) {
        this.umeng_event_id = umeng_event_id;
    }

    public void setZhugeio(ZhugeioBean zhugeio) {
        this.zhugeio = zhugeio;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getActivity_type() {
        return activity_type;
    }

    public int getNeed_login() {
        return need_login;
    }

    public String getIos_link() {
        return ios_link;
    }

    public String getAndroid_link() {
        return android_link;
    }

    public String getIos_image_url() {
        return ios_image_url;
    }

    public String getAndroid_image_url() {
        return android_image_url;
    }

    public int getIos_use_sys_browser() {
        return ios_use_sys_browser;
    }

    public int getAndroid_use_sys_browser() {
        return android_use_sys_browser;
    }

    public int getClosed() {
        return closed;
    }

    public String getUmeng_event_id() {
        return umeng_event_id;
    }

    public ZhugeioBean getZhugeio() {
        return zhugeio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: strings and ints are read back exactly as written
        // here, so adding or moving a field means changing the Parcel constructor in step, or
        // every later read picks up the wrong value.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.activity_type);
        dest.writeInt(this.need_login);
        dest.writeString(this.ios_link);
        dest.writeString(this.android_link);
        dest.writeString(this.ios_image_url);
        dest.writeString(this.android_image_url);
        dest.writeInt(this.ios_use_sys_browser);
        dest.writeInt(this.android_use_sys_browser);
        dest.writeInt(this.closed);
        dest.writeString(this.umeng_event_id);
        // writeParcelable records the nested object's class name before its fields, so
        // readParcelable can rebuild it, and a null zhugeio comes back as null.
        dest.writeParcelable(this.zhugeio, flags);
    }

    /**
     * Used when fields are filled through the setters instead of from a Parcel.
     */
    public SplashInfo() {
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; it is protected, so rebuilding
     * normally goes through CREATOR.
     */
    protected SplashInfo(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.activity_type = in.readInt();
        this.need_login = in.readInt();
        this.ios_link = in.readString();
        this.android_link = in.readString();
        this.ios_image_url = in.readString();
        this.android_image_url = in.readString();
        this.ios_use_sys_browser = in.readInt();
        this.android_use_sys_browser = in.readInt();
        this.closed = in.readInt();
        this.umeng_event_id = in.readString();
        // The nested class's loader is passed so that readParcelable can resolve ZhugeioBean from
        // the class name written with it.
        this.zhugeio = in.readParcelable(ZhugeioBean.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild SplashInfo instances, and typed arrays
     * of them, from a Parcel.
     */
    public static final Creator<SplashInfo> CREATOR = new Creator<SplashInfo>() {
        @Override
        public SplashInfo createFromParcel(Parcel source) {
            return new SplashInfo(source);
        }

        @Override
        public SplashInfo[] newArray(int size) {
            return new SplashInfo[size];
        }
    };

    /**
     * Key/value holder carried inside SplashInfo; its parcel layout is name, then key, then value,
     * and writeToParcel and the Parcel constructor below must keep that order.
     */
    public static class ZhugeioBean implements Parcelable {

        private String name;
        private String key;
        private String value;

        public void setName(String name) {
            this.name = name;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.key);
            dest.writeString(this.value);
        }

        public ZhugeioBean() {
        }

        /**
         * Mirrors writeToParcel field for field, reading name, key and value in that order.
         */
        protected ZhugeioBean(Parcel in) {
            this.name = in.readString();
            this.key = in.readString();
            this.value = in.readString();
        }

        /**
         * Used by readParcelable in SplashInfo's Parcel constructor to rebuild this bean.
         */
        public static final Creator<ZhugeioBean> CREATOR = new Creator<ZhugeioBean>() {
            @Override
            public ZhugeioBean createFromParcel(Parcel source) {
                return new ZhugeioBean(source);
            }

            @Override
            public ZhugeioBean[] newArray(int size) {
                return new ZhugeioBean[size];
            }
        };
    }
}
