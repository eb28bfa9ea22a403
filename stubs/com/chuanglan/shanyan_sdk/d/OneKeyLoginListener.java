// Stand-in for a Chuanglan one-tap login SDK listener (obfuscated name kept as the caller uses it): one-key-login result.
package com.chuanglan.shanyan_sdk.d;

public interface OneKeyLoginListener {
    void a(int code, String result);
}
