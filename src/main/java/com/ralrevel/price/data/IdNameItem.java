package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 带 id 的名称项（订阅的价格区间）
 */
public class IdNameItem implements Parcelable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    protected IdNameItem(Parcel in) {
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

    public static final Creator<IdNameItem> CREATOR = new Creator<IdNameItem>() {
        @Override
        public IdNameItem createFromParcel(Parcel in) {
            return new IdNameItem(in);
        }

        @Override
        public IdNameItem[] newArray(int size) {
            return new IdNameItem[size];
        }
    };
}
