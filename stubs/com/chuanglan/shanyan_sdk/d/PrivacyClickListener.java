// Stand-in for a Chuanglan one-tap login SDK listener (obfuscated name kept as the caller uses it): privacy-link click.
package com.chuanglan.shanyan_sdk.d;

public interface PrivacyClickListener {
    void a(int code, String result, String operator);
}
