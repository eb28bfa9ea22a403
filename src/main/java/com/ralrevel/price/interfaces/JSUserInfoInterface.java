/*
 * Gives page JavaScript the login information string, with the same signature JSInterface
 * declares.
 */
package com.ralrevel.price.interfaces;

import android.webkit.JavascriptInterface;

public interface JSUserInfoInterface {
    @JavascriptInterface
    String getUserInfo();  //获取登录信息
}
