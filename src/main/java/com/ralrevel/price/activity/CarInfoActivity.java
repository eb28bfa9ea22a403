/*
 * Shows a car detail page in a WebView. The address comes from the url extra, or from the
 * options-details address plus the id when the id extra is valid. initViews passes it through
 * Util.handleChe300WebvUrl before loading it. Links in the page never navigate: tel: links open a
 * call dialog and all others are swallowed. initData loads again when the network is available or
 * an isShow extra is present; otherwise it hides the WebView and shows the bad-network view.
 */
package com.ralrevel.price.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ralrevel.kotlin.component.LollipopFixedWebView;
import com.ralrevel.price.R;
import com.ralrevel.price.component.ProgressChromeClient;
import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.util.UIUtil;
import com.ralrevel.price.util.Util;
import com.peldevia.utillibrary.ToastUtil2;

public class CarInfoActivity extends WebViewActivity {
    private static final String OPTIONS_DETAILS_URL = DataLoader.BASE_SERVER + "/optionsDetails/optionsDetails?carId=";
    private String carId;
    private static final String IMG_CLICKED_PREFIX = "carapp://imgClicked/";


    @Override
    public void initViews(Bundle savedInstanceState) {
        titleBar.setTitle("车源详情");
        Intent intent = getIntent();
        carId = intent.getStringExtra("id");
        pageUrl = intent.getStringExtra("url");
        if (Util.isValid(carId)) {
            pageUrl = OPTIONS_DETAILS_URL + carId;
        }
        initWebView();
        webView.setWebViewClient(new BridgeWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true for every URL keeps the WebView on the current page. The
                // imgClicked scheme is matched only to be ignored. tel:123 opens the call dialog
                // with 123, the text after the four-character prefix.
                if (!url.startsWith(IMG_CLICKED_PREFIX)) {
                    if (url.startsWith("tel:")) {
                        UIUtil.showCallDialog(CarInfoActivity.this, "联系卖家", url.substring(4, url.length()));
                    }
                }
                return true;
            }

        });
        // If neither extra yields a valid address, this stops with a toast before anything is
        // loaded.
        if (!Util.isValid(pageUrl)) {
            UIUtil.toastShort(this, "网络操作失败");
            return;
        }
        pageUrl = Util.handleChe300WebvUrl(pageUrl);
        webView.loadUrl(pageUrl);
    }

    @Override
    public void initData() {
        String isShow = getIntent().getStringExtra("isShow");
        // isShow matters only by being present; any value, even an empty one, skips the network
        // check.
        if (Util.isNetworkAvailable(getApplicationContext()) || isShow != null) {
            webView.loadUrl(pageUrl);
            webView.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.GONE);
            showBadNetworkView();
            ToastUtil2.show(getApplicationContext(), "网络不好，请稍后再试");
        }

    }

    /**
     * Back closes the screen directly rather than going through the inherited back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void initWebView() {
        webView = (LollipopFixedWebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView.setWebChromeClient(new ProgressChromeClient((progressBar)));
        //页面初始化
        WebSettings ws = webView.getSettings();
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        ws.setJavaScriptEnabled(true);// 打开js
        ws.setDomStorageEnabled(true);
        // setMixedContentMode exists from API 21, hence the guard. Compatibility mode lets a
        // secure page load some insecure content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }
}
