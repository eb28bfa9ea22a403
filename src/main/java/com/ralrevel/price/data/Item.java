package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 名称与取值的一项（线索详情、认证信息、价格区间）；key 为筛选用的键
 */
public class Item implements Parcelable {
    private String name;
    private String key;
    private String value;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Item(String name) {
        this.name = name;
        this.value = "";
    }

    public void setValue(String value) {
        this.value = value;
    }

    protected Item(Parcel in) {
        name = in.readString();
        key = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(key);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
