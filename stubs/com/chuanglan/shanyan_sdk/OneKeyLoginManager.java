// Stand-in for the Chuanglan one-tap login SDK's manager: no carrier service, so init and login answer failure.
package com.chuanglan.shanyan_sdk;

import android.content.Context;

import com.chuanglan.shanyan_sdk.d.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.d.InitListener;
import com.chuanglan.shanyan_sdk.d.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.d.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.d.PrivacyClickListener;
import com.chuanglan.shanyan_sdk.e.ShanYanUIConfig;

public class OneKeyLoginManager {
    /** Result code for "one-tap login is not available on this device". */
    public static final int UNAVAILABLE = 1023;
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private ShanYanUIConfig uiConfig;
    private boolean debug;

    public static OneKeyLoginManager getInstance() { return INSTANCE; }

    /** Debug switch. */
    public void setDebug(boolean debug) { this.debug = debug; }

    /** Init: answers unavailable. */
    public void init(Context context, String appId, InitListener listener) { listener.onInitResult(UNAVAILABLE, "one-tap login unavailable"); }

    /** Pre-fetch of the phone number: answers unavailable. */
    public void getPhoneInfo(GetPhoneInfoListener listener) { listener.onPhoneInfoResult(UNAVAILABLE, "one-tap login unavailable"); }

    /** Privacy-link click listener: no page is shown, so it is never called. */
    public void setPrivacyClickListener(PrivacyClickListener listener) { }

    /** Login-page UI config. */
    public void setAuthThemeConfig(ShanYanUIConfig config) { uiConfig = config; }

    /** Opens the login page: answers unavailable to the open listener; no token ever comes. */
    public void openLoginAuth(boolean finishOnClick, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        openListener.onOpenLoginAuthResult(UNAVAILABLE, "one-tap login unavailable");
    }

    /** Teardown calls (remove listeners / finish page / clear). */
    public void removeAllListeners() { }

    public void finishAuthPage() { }

    public void clear() { uiConfig = null; }
}
