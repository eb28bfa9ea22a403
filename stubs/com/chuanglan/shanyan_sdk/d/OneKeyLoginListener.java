// Stand-in for a Chuanglan one-tap login SDK listener: one-key-login result.
package com.chuanglan.shanyan_sdk.d;

public interface OneKeyLoginListener {
    void onLoginResult(int code, String result);
}
