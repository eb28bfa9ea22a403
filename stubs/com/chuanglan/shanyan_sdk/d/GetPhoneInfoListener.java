// Stand-in for a Chuanglan one-tap login SDK listener (obfuscated name kept as the caller uses it): getPhoneInfo result.
package com.chuanglan.shanyan_sdk.d;

public interface GetPhoneInfoListener {
    void a(int code, String result);
}
