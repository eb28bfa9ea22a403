// Stand-in for a Chuanglan one-tap login SDK listener (obfuscated name kept as the caller uses it): open-login-page result.
package com.chuanglan.shanyan_sdk.d;

public interface OpenLoginAuthListener {
    void a(int code, String result);
}
