/*
 * An image guide entry with a picture URL, size, login flag and action, made Parcelable so it can
 * be passed between Android components.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

public class GuideData implements Parcelable {
    String pic_url;
    int width;
    int height;
    boolean need_login;
    String action;

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isNeed_login() {
        return need_login;
    }

    public void setNeed_login(boolean need_login) {
        this.need_login = need_login;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public GuideData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pic_url);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // The boolean travels as a byte, 1 or 0, and reading treats any non-zero byte as true.
        dest.writeByte(this.need_login ? (byte) 1 : (byte) 0);
        dest.writeString(this.action);
    }

    protected GuideData(Parcel in) {
        this.pic_url = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.need_login = in.readByte() != 0;
        this.action = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild GuideData objects and arrays from a Parcel.
     */
    public static final Creator<GuideData> CREATOR = new Creator<GuideData>() {
        @Override
        public GuideData createFromParcel(Parcel source) {
            return new GuideData(source);
        }

        @Override
        public GuideData[] newArray(int size) {
            return new GuideData[size];
        }
    };
}
