/*
 * Mirrors a WebView's page-load progress in a ProgressBar. The bar is hidden at 100 and shown
 * again, with its value updated, for any lower report. With a null bar, only the default
 * WebChromeClient handling runs.
 */
package com.ralrevel.price.component;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class ProgressChromeClient extends WebChromeClient {
    private ProgressBar progressBar;

    public ProgressChromeClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if(progressBar != null){
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);//加载完毕，进度条消失
            } else {
                // A finished load leaves the bar GONE, so it is made visible again when the next
                // load reports progress below 100.
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);//设置进度值
            }
        }

        super.onProgressChanged(view, newProgress);
    }

}
