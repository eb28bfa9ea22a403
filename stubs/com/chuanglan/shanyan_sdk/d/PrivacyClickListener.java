// Stand-in for a Chuanglan one-tap login SDK listener: privacy-link click.
package com.chuanglan.shanyan_sdk.d;

public interface PrivacyClickListener {
    void onPrivacyClick(int code, String result, String operator);
}
