// Stand-in for the Chuanglan one-tap login SDK's login-page UI config (obfuscated names kept as the caller uses them); it only holds the custom views.
package com.chuanglan.shanyan_sdk.e;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.d.CustomViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class ShanYanUIConfig {
    private View aC;
    private final List<View> customViews = new ArrayList<>();

    public List<View> br() { return customViews; }

    /** Builder: keeps only the loading and custom views; no login page is ever shown here. */
    public static class a_2 {
        private View loadingView;
        private final List<View> customViews = new ArrayList<>();

        public a_2 a(View loading) { loadingView = loading; return this; }

        public a_2 a(View view, boolean inPage, boolean finishOnClick, CustomViewClickListener listener) { customViews.add(view); return this; }

        public a_2 a(String s) { return this; }
        public a_2 a(String s, String url) { return this; }
        public a_2 a(String s1, String s2, String s3, String s4, String s5) { return this; }
        public a_2 a(Drawable d) { return this; }
        public a_2 a(int l, int t, int r, int b) { return this; }
        public a_2 b(int v) { return this; }
        public a_2 b(int v1, int v2) { return this; }
        public a_2 b(String s, String url) { return this; }
        public a_2 c(int v) { return this; }
        public a_2 c(Drawable d) { return this; }
        public a_2 d(int v) { return this; }
        public a_2 d(String s) { return this; }
        public a_2 d(Drawable d) { return this; }
        public a_2 e(int v) { return this; }
        public a_2 e(String s) { return this; }
        public a_2 e(Drawable d) { return this; }
        public a_2 f(int v) { return this; }
        public a_2 f(Drawable d) { return this; }
        public a_2 g(int v) { return this; }
        public a_2 h(int v) { return this; }
        public a_2 k(int v) { return this; }
        public a_2 l(boolean b) { return this; }
        public a_2 m(boolean b) { return this; }
        public a_2 o(int v) { return this; }
        public a_2 q(int v) { return this; }
        public a_2 s(int v) { return this; }
        public a_2 u(int v) { return this; }
        public a_2 v(int v) { return this; }
        public a_2 w(boolean b) { return this; }
        public a_2 x(int v) { return this; }
        public a_2 z(int v) { return this; }
        public a_2 A(int v) { return this; }
        public a_2 C(int v) { return this; }
        public a_2 D(int v) { return this; }
        public a_2 E(int v) { return this; }
        public a_2 H(int v) { return this; }
        public a_2 N(int v) { return this; }
        public a_2 P(int v) { return this; }

        public ShanYanUIConfig a() {
            ShanYanUIConfig config = new ShanYanUIConfig();
            config.aC = loadingView;
            config.customViews.addAll(customViews);
            return config;
        }
    }
}
