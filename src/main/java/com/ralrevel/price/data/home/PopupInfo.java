/*
 * Holds a popup definition and moves it between Android components through a Parcel. PopupInfo
 * wraps one Popup, and Popup nests one ZhugeIO. Writing a PopupInfo therefore runs Popup's
 * writeToParcel, which in turn writes its ZhugeIO. Reading unwinds the same chain through each
 * class's CREATOR. Each Parcel constructor reads fields back in exactly the order its matching
 * writeToParcel wrote them, so a field added, removed or moved in one must change in the other in
 * step.
 */
package com.ralrevel.price.data.home;

import android.os.Parcel;
import android.os.Parcelable;

public class PopupInfo implements Parcelable {

    /**
     * May be null: writeParcelable then records a null marker and readParcelable returns null, so
     * a PopupInfo with no popup still round-trips.
     */
    private Popup popup;

    public Popup getPopup() {
        return popup;
    }

    public void setPopup(Popup popup) {
        this.popup = popup;
    }

    public PopupInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The incoming flags are not passed on; the nested Popup is always written with flags 0.
        dest.writeParcelable(this.popup, 0);
    }

    private PopupInfo(Parcel in) {
        // The class loader resolves the Popup class name that writeParcelable recorded, and
        // Popup.CREATOR then rebuilds the object.
        this.popup = in.readParcelable(ZhugeIO.class.getClassLoader());
    }

    /**
     * Android looks this static field up by name to rebuild PopupInfo objects and arrays from a
     * Parcel.
     */
    public static final Creator<PopupInfo> CREATOR = new Creator<PopupInfo>() {
        @Override
        public PopupInfo createFromParcel(Parcel source) {
            return new PopupInfo(source);
        }

        @Override
        public PopupInfo[] newArray(int size) {
            return new PopupInfo[size];
        }
    };

    /**
     * Plain data for one popup: image, click target, login and visibility flags, and analytics
     * values, exposed through getters and setters.
     */
    public static class Popup implements Parcelable {
        /**
         * 图片地址
         */
        private String pic_url;
        /**
         * 是否需要登录
         */
        private boolean need_login;

        /**
         * 诸葛事件
         */
        private ZhugeIO zhugeio;
        /**
         * 点击跳转的地址
         */
        private String url;

        /**
         * 是否展示
         */
        private boolean enable;

        private String umeng_event_id;

        private String rate;

        public String getPic_url() {
            return pic_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public boolean isNeed_login() {
            return need_login;
        }

        public void setNeed_login(boolean need_login) {
            this.need_login = need_login;
        }

        public ZhugeIO getZhugeio() {
            return zhugeio;
        }

        public void setZhugeio(ZhugeIO zhugeio) {
            this.zhugeio = zhugeio;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getUmeng_event_id() {
            return umeng_event_id;
        }

        public void setUmeng_event_id(String umeng_event_id) {
            this.umeng_event_id = umeng_event_id;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Popup() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is pic_url, need_login, enable, umeng_event_id, zhugeio, rate; the
            // Parcel constructor below must read in this same order.
            dest.writeString(this.pic_url);
            // true is stored as byte 1 and false as 0; the reader treats any non-zero byte as
            // true.
            dest.writeByte(this.need_login ? (byte) 1 : (byte) 0);
            dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
            dest.writeString(this.umeng_event_id);
            // Writes the ZhugeIO class name and then its fields, or only a null marker when
            // zhugeio is null.
            dest.writeParcelable(this.zhugeio, 0);
            dest.writeString(this.rate);
        }

        /**
         * Reached through CREATOR; each read consumes the next value in the write order above.
         */
        Popup(Parcel in) {
            this.pic_url = in.readString();
            this.need_login = in.readByte() != 0;
            this.enable = in.readByte() != 0;
            this.umeng_event_id = in.readString();
            this.zhugeio = in.readParcelable(ZhugeIO.class.getClassLoader());
            this.rate = in.readString();
        }

        public static final Creator<Popup> CREATOR = new Creator<Popup>() {
            @Override
            public Popup createFromParcel(Parcel source) {
                return new Popup(source);
            }

            @Override
            public Popup[] newArray(int size) {
                return new Popup[size];
            }
        };
    }

    /**
     * Three strings carried with a popup, parcelled as name, key, value; each may be null, since
     * writeString and readString carry null.
     */
    public static class ZhugeIO implements Parcelable {

        String name;
        String key;
        String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public ZhugeIO() {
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

        /**
         * Reads name, key and value in the same order writeToParcel wrote them.
         */
        protected ZhugeIO(Parcel in) {
            this.name = in.readString();
            this.key = in.readString();
            this.value = in.readString();
        }

        public static final Creator<ZhugeIO> CREATOR = new Creator<ZhugeIO>() {
            @Override
            public ZhugeIO createFromParcel(Parcel source) {
                return new ZhugeIO(source);
            }

            @Override
            public ZhugeIO[] newArray(int size) {
                return new ZhugeIO[size];
            }
        };
    }
}
