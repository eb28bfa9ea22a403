/*
 * Exposes only the tracking call to JavaScript, with the same signature as JSInterface.track.
 */
package com.ralrevel.price.interfaces;

import android.webkit.JavascriptInterface;

public interface JSZhugeIOInterface {
    @JavascriptInterface
    void track(String param);  //诸葛流量统计
}
