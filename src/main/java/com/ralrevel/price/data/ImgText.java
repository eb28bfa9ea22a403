/*
 * Plain holder for a title, content text and picture url that can be sent as a Parcel.
 * writeToParcel and the Parcel constructor must keep the same three-field order.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ImgText implements Parcelable {
    public String title;
    public String content;
    public String pic_url;

    public ImgText() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.title);
        parcel.writeString(this.content);
        parcel.writeString(this.pic_url);
    }

    public static final Parcelable.Creator<ImgText> CREATOR = new Parcelable.Creator<ImgText>() {
        public ImgText createFromParcel(Parcel parcel) {
            return new ImgText(parcel);
        }

        public ImgText[] newArray(int size) {
            return new ImgText[size];
        }
    };

    /**
     * Fills the fields in the order they were written: title, content, then pic_url.
     */
    protected ImgText(Parcel parcel) {
        this.title = parcel.readString();
        this.content = parcel.readString();
        this.pic_url = parcel.readString();
    }
}
