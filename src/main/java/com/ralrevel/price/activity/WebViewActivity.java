/*
 * Abstract base for screens that show a web page in a LollipopFixedWebView with a progress bar.
 * initWebView sets up the WebView with JavaScript, DOM storage, no caching and a "shareSetting"
 * JavaScript object. When BridgeWebViewClient is the WebView's client, it injects a script at each
 * page start that defines Che300JSBridge.shareSettingRegister. That function forwards a page's
 * share settings to ShareSetting.checkSharable, which fills the share fields that isShareable
 * reads. onDestroy detaches the WebView and tears it down.
 */
package com.ralrevel.price.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.Keep;

import com.ralrevel.kotlin.component.GetCityActivity;
import com.ralrevel.kotlin.component.LollipopFixedWebView;
import com.ralrevel.price.R;
import com.ralrevel.price.component.ProgressChromeClient;
import com.ralrevel.price.modules.MVPActivity;
import com.ralrevel.price.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebViewActivity extends MVPActivity {

    private ImageButton backButton;
    protected LollipopFixedWebView webView;
    protected ProgressBar progressBar;
    protected String pageUrl;
    private String shareUrl = "";
    private String shareTitle = "";
    private String shareImgUrl = "";
    private String shareText = "";

    /**
     * shareSettingRegister turns its argument into JSON and calls window.shareSetting, so that
     * name must match the one registered in initWebView.
     */
    private static final String BRIDGE_SCRIPT =
            "var Che300JSBridge={shareSettingRegister:function(a){window.shareSetting.checkSharable(JSON.stringify(a))}};";

    private static final int STATE_DEFAULT = 1;

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    protected void initWebView() {

        // The cast requires the layout's webView id to be a LollipopFixedWebView.
        webView = (LollipopFixedWebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView.setWebChromeClient(new ProgressChromeClient(progressBar));
        WebSettings webSettings = webView.getSettings();
        // Pages are always fetched from the network, never from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ShareSetting(), "shareSetting");
        webSettings.setDomStorageEnabled(true);
        // Mixed content mode exists only from API 21 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The bad-network view is shown only when offline and no "isShow" extra is present; any
        // non-null "isShow" suppresses it.
        if (!Util.isNetworkAvailable(getApplicationContext())
                && getIntent().getStringExtra("isShow") == null) {
            showBadNetworkView();
        }
    }

    protected boolean isShareable() {
        // This stays false until a page registers share settings with a valid url.
        return Util.isValid(shareUrl);
    }

    protected class BridgeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only an exact match is intercepted: it opens the city picker with request code 6000
            // and returns true so the WebView does not load it; any other URL loads normally.
            if (url.equals("che300://changeLocation")) {
                Intent intent = new Intent();
                intent.setClass(WebViewActivity.this, GetCityActivity.class);
                startActivityForResult(intent, 6000);
                return true;
            } else {
                return false;
            }
        }



        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("WebViewActivity", "register js bridge");
            // The script is injected on every page start, because each navigation gets a fresh
            // page where the bridge object is not yet defined.
            view.loadUrl("javascript:" + BRIDGE_SCRIPT);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This relies on the page defining jQuery's $ function.
            view.loadUrl("javascript:$('#tip').hide()");
        }
    }

    @Keep
    private class ShareSetting {
        @JavascriptInterface
        public void checkSharable(String str) {
            Log.d("WebViewActivity", "share json is: " + str);
            try {
                JSONObject json = new JSONObject(str);
                shareUrl = json.optString("url");
                shareTitle = json.optString("title");
                shareImgUrl = json.optString("imgUrl");
                shareText = json.optString("shareText");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (webView != null) {
            ViewParent parent = webView.getParent();
            // The WebView is detached from its parent before it is stopped and destroyed.
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                // Any throwable from destroy is swallowed so teardown cannot crash the activity.
                webView.destroy();
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }
}
