// Stand-in for a Chuanglan one-tap login SDK listener: getPhoneInfo result.
package com.chuanglan.shanyan_sdk.d;

public interface GetPhoneInfoListener {
    void onPhoneInfoResult(int code, String result);
}
