// Stand-in for a Chuanglan one-tap login SDK listener: open-login-page result.
package com.chuanglan.shanyan_sdk.d;

public interface OpenLoginAuthListener {
    void onOpenLoginAuthResult(int code, String result);
}
