// Stand-in for the ShareInstall SDK: init keeps the context, no install attribution is fetched.
package com.sh.sdk.shareinstall;

import android.content.Context;

public class ShareInstall {
    private static final ShareInstall INSTANCE = new ShareInstall();
    private Context context;

    public static ShareInstall getInstance() { return INSTANCE; }

    public void init(Context context) { this.context = context.getApplicationContext(); }
}
