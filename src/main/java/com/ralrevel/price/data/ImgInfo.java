/*
 * Models one image entry whose type tag comes from the constructor used: MORE for a local path,
 * ADD for the no-argument form, NEED for a title with background and mask resources, or a tag
 * given by the caller along with a url and state. The int state moves among the constants from
 * None to MIX_FAIL through setState. writeToParcel and the Parcel constructor carry all fields in
 * one fixed order.
 */
package com.ralrevel.price.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ImgInfo implements Parcelable, Cloneable {
    /**
     * Type tags stored in type; equals compares them by value, not by identity.
     */
    public static String ADD = "add";
    public static String MORE = "more";
    public static String NEED = "need";
    /**
     * None (-1) is the field default; the path constructor and clear() both set READY.
     */
    public static int None = -1;
    public static int READY = 0;
    public static int UPLOADING = 1;
    public static int SUCCESS = 2;
    public static int FAIL = 3;
    public static int MIXING = 4;
    public static int MIX_SUCCESS = 5;
    public static int MIX_FAIL = 6;


    /**
     * -1 marks the resource ids and position as unset until a constructor or setter supplies them.
     */
    int backgroundRes = -1;
    int position = -1;
    int state = None;
    int maskRes = -1;
    int progress = 0;
    int failureTimes = 0;
    String path;
    private String orginalPath;
    String url;
    String type;
    String title;
    String text;

    /**
     * orginalPath has no setter, so it keeps this first path after later setPath calls.
     */
    public ImgInfo(String path) {
        this.path = path;
        orginalPath = path;
        type = MORE;
        state = READY;
    }

    public ImgInfo(String url, int state, String type) {
        this.url = url;
        this.state = state;
        this.type = type;
    }

    public ImgInfo() {
        type = ADD;
    }

    /**
     * Leaves path, type, progress and failureTimes untouched.
     */
    public void clear() {
        url = null;
        state = READY;
    }

    public ImgInfo(String title, int backgroundRes, int maskRes) {
        this.title = title;
        this.backgroundRes = backgroundRes;
        this.maskRes = maskRes;
        type = NEED;
    }

    /**
     * Must read in exactly the order writeToParcel writes: five strings, five ints, type, then
     * failureTimes. Changing one method without the other shifts values into the wrong fields.
     */
    protected ImgInfo(Parcel in) {
        path = in.readString();
        orginalPath = in.readString();
        url = in.readString();
        title = in.readString();
        text = in.readString();
        backgroundRes = in.readInt();
        position = in.readInt();
        state = in.readInt();
        maskRes = in.readInt();
        progress = in.readInt();
        type = in.readString();
        failureTimes = in.readInt();
    }

    public static final Creator<ImgInfo> CREATOR = new Creator<ImgInfo>() {
        @Override
        public ImgInfo createFromParcel(Parcel in) {
            return new ImgInfo(in);
        }

        @Override
        public ImgInfo[] newArray(int size) {
            return new ImgInfo[size];
        }
    };

    public int getFailureTimes() {
        return failureTimes;
    }

    public void setFailureTimes(int failureTimes) {
        this.failureTimes = failureTimes;
    }

    public int getMaskRes() {
        return maskRes;
    }

    public void setMaskRes(int maskRes) {
        this.maskRes = maskRes;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getOrginalPath() {
        return orginalPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(int res) {
        backgroundRes = res;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImgInfo imgInfo = (ImgInfo) o;

        // With a url but no path, only url matters: two url-only entries with the same url are
        // equal whatever their state.
        if (url != null && path == null) {
            return url.equals(imgInfo.url);
        }

        // Otherwise path decides. When both paths are null the type tags decide, so two entries
        // built by the no-argument constructor are equal.
        if (path != null) {
            return path.equals(imgInfo.path);
        } else if (imgInfo.path != null) {
            return false;
        } else {
            return type.equals(imgInfo.type);
        }
    }

    @Override
    public ImgInfo clone() throws CloneNotSupportedException {
        return (ImgInfo) super.clone();
    }

    @Override
    public int hashCode() {
        // Hashes the path only, giving 0 when it is null.
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(orginalPath);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeInt(backgroundRes);
        dest.writeInt(position);
        dest.writeInt(state);
        dest.writeInt(maskRes);
        dest.writeInt(progress);
        dest.writeString(type);
        dest.writeInt(failureTimes);
    }
}
