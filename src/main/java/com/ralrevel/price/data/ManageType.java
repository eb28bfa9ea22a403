/*
 * Represents a selectable option with an id, a name and a selected flag; it can be sent as a
 * Parcel and compared by value. Because selected takes part in equals and hashCode, the same
 * option compares unequal to its earlier copy once its flag changes.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ManageType implements Parcelable ,Cloneable {
    private String id;
    private String name;
    private boolean selected = false;

    public ManageType(String id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }
    /**
     * Reads id, name, then one byte. Any nonzero byte means selected, which matches the 1 or 0
     * that writeToParcel writes.
     */
    protected ManageType(Parcel in) {
        id = in.readString();
        name = in.readString();
        selected = in.readByte() != 0;
    }

    public static final Creator<ManageType> CREATOR = new Creator<ManageType>() {
        @Override
        public ManageType createFromParcel(Parcel in) {
            return new ManageType(in);
        }

        @Override
        public ManageType[] newArray(int size) {
            return new ManageType[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ManageType that = (ManageType) o;

        if (selected != that.selected) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        // Combines id, name and selected with the multiplier 31. For example, with id and name
        // both null, the result is 0, then 31*0+0 = 0, then 31*0+1 = 1 when selected.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (selected ? 1 : 0);
        return result;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return (ManageType) super.clone();
    }
}
