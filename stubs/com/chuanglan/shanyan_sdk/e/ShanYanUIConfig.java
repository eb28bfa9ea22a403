// Stand-in for the Chuanglan one-tap login SDK's login-page UI config; it only holds the custom views.
// The field aC keeps its name (the caller looks it up by name), and so do the builder's l, m, w and a(l, t, r, b), whose meaning the caller does not show.
package com.chuanglan.shanyan_sdk.e;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.d.CustomViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class ShanYanUIConfig {
    private View aC;
    private final List<View> customViews = new ArrayList<>();

    public List<View> getCustomViews() { return customViews; }

    /** Builder: keeps only the loading and custom views; no login page is ever shown here. */
    public static class Builder {
        private View loadingView;
        private final List<View> customViews = new ArrayList<>();

        public Builder setLoadingView(View loading) { loadingView = loading; return this; }

        public Builder addCustomView(View view, boolean inPage, boolean finishOnClick, CustomViewClickListener listener) { customViews.add(view); return this; }

        public Builder setNavText(String s) { return this; }
        public Builder setPrivacyTwo(String s, String url) { return this; }
        public Builder setPrivacyText(String s1, String s2, String s3, String s4, String s5) { return this; }
        public Builder setNavReturnImg(Drawable d) { return this; }
        public Builder a(int l, int t, int r, int b) { return this; }
        public Builder setNavColor(int v) { return this; }
        public Builder setPrivacyColor(int v1, int v2) { return this; }
        public Builder setPrivacyOne(String s, String url) { return this; }
        public Builder setNavTextColor(int v) { return this; }
        public Builder setLogoImg(Drawable d) { return this; }
        public Builder setNavTextSize(int v) { return this; }
        public Builder setLoginButtonText(String s) { return this; }
        public Builder setLoginButtonImg(Drawable d) { return this; }
        public Builder setLogoWidth(int v) { return this; }
        public Builder setCheckTipText(String s) { return this; }
        public Builder setUncheckedImg(Drawable d) { return this; }
        public Builder setNavReturnBtnWidth(int v) { return this; }
        public Builder setCheckedImg(Drawable d) { return this; }
        public Builder setNavReturnBtnHeight(int v) { return this; }
        public Builder setNavReturnBtnOffsetX(int v) { return this; }
        public Builder setLogoHeight(int v) { return this; }
        public Builder l(boolean b) { return this; }
        public Builder m(boolean b) { return this; }
        public Builder setLogoOffsetY(int v) { return this; }
        public Builder setNumberColor(int v) { return this; }
        public Builder setNumberOffsetY(int v) { return this; }
        public Builder setNumberSize(int v) { return this; }
        public Builder setLoginButtonTextSize(int v) { return this; }
        public Builder w(boolean b) { return this; }
        public Builder setLoginButtonOffsetY(int v) { return this; }
        public Builder setLoginButtonTextColor(int v) { return this; }
        public Builder setLoginButtonWidth(int v) { return this; }
        public Builder setLoginButtonHeight(int v) { return this; }
        public Builder setPrivacyTextSize(int v) { return this; }
        public Builder setPrivacyOffsetY(int v) { return this; }
        public Builder setOperatorTextOffsetY(int v) { return this; }
        public Builder setOperatorTextSize(int v) { return this; }
        public Builder setOperatorTextColor(int v) { return this; }

        public ShanYanUIConfig build() {
            ShanYanUIConfig config = new ShanYanUIConfig();
            config.aC = loadingView;
            config.customViews.addAll(customViews);
            return config;
        }
    }
}
