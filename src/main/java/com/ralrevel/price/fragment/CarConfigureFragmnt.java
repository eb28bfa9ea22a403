/*
 * Shows a car model's configuration page in a WebView, loaded from a server URL that loadConfigUrl
 * builds from a model id. The id comes either from the host activity's "config" intent extra when
 * the view is created, or from one of four sticky EventBus event types delivered after onStart
 * registers the fragment. Each handler removes its sticky event so it is consumed once. When both
 * sources exist, the later load replaces the earlier page. onDestroy unregisters from EventBus and
 * destroys the WebView.
 */
package com.ralrevel.price.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevel.kotlin.component.LollipopFixedWebView;
import com.ralrevel.price.R;
import com.ralrevel.price.component.LoadingDialog2;
import com.ralrevel.price.component.ProgressChromeClient;
import com.ralrevel.price.data.CarConfigEvent;
import com.ralrevel.price.data.CarModelInfo;
import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.data.Enquirydetailinfo;
import com.ralrevel.price.data.price.MakePriceInfo;
import com.ralrevel.price.event.CarConfigureEvent;
import com.peldevia.amoycar.data.CarBaseInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarConfigureFragmnt extends Fragment {

    Context activity;
    protected LollipopFixedWebView webView;
    protected DataLoader dataLoader;

    protected ProgressBar progressBar;

    protected String configValue;
    private LoadingDialog2 emptyStateHelper;

    private static final String ASSESS_CONDITION_MAP_KEY = "AssessConditionMap";

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.frag_car_configure, null);
        activity = getActivity();
        webView = (LollipopFixedWebView) mView.findViewById(R.id.webview);
        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        emptyStateHelper = new LoadingDialog2(getActivity());
        webView.setWebChromeClient(new ProgressChromeClient(progressBar));
        WebSettings cs = webView.getSettings();
        // LOAD_NO_CACHE makes each load fetch from the network and ignore cached copies.
        cs.setCacheMode(WebSettings.LOAD_NO_CACHE);
        cs.setJavaScriptEnabled(true);
        cs.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cs.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        dataLoader = DataLoader.getInstance(getContext().getApplicationContext());


        // Only a "flag" argument set to true makes the WebView fill its parent with zero margins.
        // Missing arguments or false leave the layout's own params in place.
        if (getArguments() != null && getArguments().getBoolean("flag")) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            webView.setLayoutParams(params);
        }
        // A missing "config" extra yields null here, and the page stays unloaded unless an event
        // arrives later.
        CarConfigEvent carConfigEvent = (CarConfigEvent) getActivity().getIntent().getSerializableExtra("config");
        if (carConfigEvent != null) {
            loadConfigUrl(carConfigEvent.getId() + "");
        } else {
            emptyStateHelper.dismiss();
        }
        return mView;
    }

    /**
     * Priority 9 lets this subscriber receive a MakePriceInfo before lower-priority subscribers.
     * Removing the sticky copy means subscribers that register later do not get it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 9)
    public void getPriceInfoEvent(MakePriceInfo latestPriceInfo) {
        EventBus.getDefault().removeStickyEvent(latestPriceInfo);
        if (latestPriceInfo != null) {
            if (latestPriceInfo != null) {
                loadConfigUrl(latestPriceInfo.getModelInfo().getId());
            }
        } else {
            emptyStateHelper.dismiss();
        }

    }

    /**
     * Two handlers share this name but take different event types. EventBus dispatches by
     * parameter type, so each one is its own subscription.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getCarInfoEvent(CarConfigureEvent carInfoEvent) {
        EventBus.getDefault().removeStickyEvent(carInfoEvent);
        Enquirydetailinfo info = carInfoEvent.info;
        if (info != null) {
            loadConfigUrl(info.getModel_id());
        } else {
            emptyStateHelper.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getCarModelEvent(CarBaseInfo carModelInfo) {
        EventBus.getDefault().removeStickyEvent(carModelInfo);
        if (carModelInfo != null) {
            loadConfigUrl(carModelInfo.getModelInfo().getId());
        } else {
            emptyStateHelper.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getCarInfoEvent(CarModelInfo carModelInfo) {
        EventBus.getDefault().removeStickyEvent(carModelInfo);
        if (carModelInfo != null) {
            loadConfigUrl(carModelInfo.getModelId() + "");
        } else {
            emptyStateHelper.dismiss();
        }
    }

    /**
     * For a model id of "1234", the requested page is BASE_SERVER followed by
     * "/modelConfigure/modelConfigure/for_b?modelId=1234".
     */
    private void loadConfigUrl(String modelId) {
        String url = DataLoader.BASE_SERVER + "/modelConfigure/modelConfigure/for_b?modelId="
                + modelId;
        webView.loadUrl(url);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run several times over the fragment's life, and EventBus throws when the
        // same subscriber registers twice, so registration is guarded. Sticky events are delivered
        // here, after onCreateView has set webView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration lasts until destruction, so events still reach the handlers while the
        // fragment is stopped. webView is null if the view was never created.
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.destroy();
        }
    }
}
