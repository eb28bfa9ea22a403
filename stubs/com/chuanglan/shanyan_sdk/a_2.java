// Stand-in for the Chuanglan one-tap login SDK's manager (obfuscated names kept as the caller uses them): no carrier service, so init and login answer failure.
package com.chuanglan.shanyan_sdk;

import android.content.Context;

import com.chuanglan.shanyan_sdk.d.d_2;
import com.chuanglan.shanyan_sdk.d.e_2;
import com.chuanglan.shanyan_sdk.d.f;
import com.chuanglan.shanyan_sdk.d.g;
import com.chuanglan.shanyan_sdk.d.h;
import com.chuanglan.shanyan_sdk.e.c_2;

public class a_2 {
    /** Result code for "one-tap login is not available on this device". */
    public static final int UNAVAILABLE = 1023;
    private static final a_2 INSTANCE = new a_2();
    private c_2 uiConfig;
    private boolean debug;

    public static a_2 a() { return INSTANCE; }

    /** Debug switch. */
    public void a(boolean debug) { this.debug = debug; }

    /** Init: answers unavailable. */
    public void a(Context context, String appId, e_2 listener) { listener.a(UNAVAILABLE, "one-tap login unavailable"); }

    /** Pre-fetch of the phone number: answers unavailable. */
    public void a(d_2 listener) { listener.a(UNAVAILABLE, "one-tap login unavailable"); }

    /** Privacy-link click listener: no page is shown, so it is never called. */
    public void a(f listener) { }

    /** Login-page UI config. */
    public void a(c_2 config) { uiConfig = config; }

    /** Opens the login page: answers unavailable to the open listener; no token ever comes. */
    public void a(boolean finishOnClick, h openListener, g loginListener) {
        openListener.a(UNAVAILABLE, "one-tap login unavailable");
    }

    /** Teardown calls (remove listeners / finish page / clear). */
    public void c() { }

    public void d() { }

    public void e() { uiConfig = null; }
}
