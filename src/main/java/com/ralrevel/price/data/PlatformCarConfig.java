package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 车源亮点配置：id 与名称
 */
public class PlatformCarConfig implements Parcelable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PlatformCarConfig(String id, String name) {
        this.id = id;
        this.name = name;
    }

    protected PlatformCarConfig(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlatformCarConfig> CREATOR = new Creator<PlatformCarConfig>() {
        @Override
        public PlatformCarConfig createFromParcel(Parcel in) {
            return new PlatformCarConfig(in);
        }

        @Override
        public PlatformCarConfig[] newArray(int size) {
            return new PlatformCarConfig[size];
        }
    };
}
