package com.ralrevel.price.data;

import com.google.gson.annotations.SerializedName;

/** The answer to contacting a car viewer: members go on to the contact; others get the alert and the recharge page url. */
public class CarViewerInfo {
    @SerializedName("is_member")
    private boolean isMember;
    private String url;
    private String alert;

    public boolean isIsMember() {
        return isMember;
    }

    public String getUrl() {
        return url;
    }

    public String getAlert() {
        return alert;
    }
}
