/*
 * Exposes a single show call to page JavaScript, taking the message text.
 */
package com.ralrevel.price.interfaces;

import android.webkit.JavascriptInterface;

public interface JSToastInterface {
    @JavascriptInterface
    void show(String message);
}
