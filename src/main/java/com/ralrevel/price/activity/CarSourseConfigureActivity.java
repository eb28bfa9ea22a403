/*
 * Shows a car model's configuration page inside a WebView. initViews sets the WebView up with a
 * progress-bar chrome client, no caching and JavaScript on, then reads the "model_id" extra and
 * loads that model's page, or only shows a toast when the id is missing or empty. The WebView is
 * destroyed with the activity.
 */
package com.ralrevel.price.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.ralrevel.price.R;
import com.ralrevel.price.component.ProgressChromeClient;
import com.ralrevel.price.data.DataLoader;
import com.peldevia.amoycar.widget.LollipopFixedWebView;
import com.peldevia.viewlibrary.Activity.BaseActivity;

public class CarSourseConfigureActivity extends BaseActivity {
    protected DataLoader dataLoader;
    protected ProgressBar progressBar;
    protected LollipopFixedWebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_car_configure;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleBar.setTitle("车辆配置");
        webView = (LollipopFixedWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView.setWebChromeClient(new ProgressChromeClient(progressBar));
        WebSettings settings = webView.getSettings();
        // LOAD_NO_CACHE makes each open fetch the page from the server instead of a stored copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        String modelId = getIntent().getStringExtra("model_id");
        if (!TextUtils.isEmpty(modelId)) {
            loadConfigure(modelId);
        } else {
            showToast("车型id为空");
        }
    }

    @Override
    public void initData() {
    }

    private void loadConfigure(String modelId) {
        // The id goes in unencoded as the modelId query value, e.g. id 123 gives BASE_SERVER +
        // "/modelConfigure/modelConfigure/for_b?modelId=123".
        String url = DataLoader.BASE_SERVER + "/modelConfigure/modelConfigure/for_b?modelId=" + modelId;
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }
}
