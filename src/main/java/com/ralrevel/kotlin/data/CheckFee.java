/*
 * Holds a fee record as four strings that Gson fills from JSON. Each @SerializedName key, in
 * snake_case, maps onto its camelCase field. Every value, fee included, stays text, so any number
 * must be parsed by the caller.
 */
package com.ralrevel.kotlin.data;

import com.google.gson.annotations.SerializedName;

public class CheckFee {
    @SerializedName("app_color")
    private String appColor;
    @SerializedName("fee")
    private String fee;
    @SerializedName("fee_text")
    private String feeText;
    @SerializedName("fee_simplify_text")
    private String feeSimplifyText;

    public String getAppColor() {
        return appColor;
    }

    public void setAppColor(String appColor) {
        this.appColor = appColor;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getFeeText() {
        return feeText;
    }

    public void setFeeText(String feeText) {
        this.feeText = feeText;
    }

    public String getFeeSimplifyText() {
        return feeSimplifyText;
    }

    public void setFeeSimplifyText(String feeSimplifyText) {
        this.feeSimplifyText = feeSimplifyText;
    }
}
