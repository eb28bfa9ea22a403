/*
 * Lets page JavaScript trigger login through a call with no arguments.
 */
package com.ralrevel.price.interfaces;

import android.webkit.JavascriptInterface;

public interface JSLoginInterface {
    @JavascriptInterface
    void login();
}
