// Stand-in for a Chuanglan one-tap login SDK listener: init result.
package com.chuanglan.shanyan_sdk.d;

public interface InitListener {
    void onInitResult(int code, String result);
}
