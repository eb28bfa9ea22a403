/*
 * gotoFinancialEvaluation carries the JavascriptInterface annotation used for WebView JavaScript
 * calls, and takes one string.
 */
package com.ralrevel.price.interfaces;

import android.webkit.JavascriptInterface;

public interface FinanceService {
    @JavascriptInterface
    public void gotoFinancialEvaluation(String financialPageURL);
}
