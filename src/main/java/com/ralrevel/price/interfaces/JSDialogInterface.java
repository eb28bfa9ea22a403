/*
 * Same shape as DialogJSInterface: an annotated changeDialog method taking one string.
 */
package com.ralrevel.price.interfaces;

import android.webkit.JavascriptInterface;

public interface JSDialogInterface {
    @JavascriptInterface
    public void changeDialog(String json);
}
