/*
 * changeDialog carries the JavascriptInterface annotation used for WebView JavaScript calls, and
 * takes one string.
 */
package com.ralrevel.price.interfaces;

import android.webkit.JavascriptInterface;

public interface DialogJSInterface {
    @JavascriptInterface
    public void changeDialog(String json);
}
