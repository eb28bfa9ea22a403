// Stand-in for the Zhuge analytics SDK: events are logged locally, nothing is sent.
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class ZhugeSDK {
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    public static ZhugeSDK getInstance() { return INSTANCE; }

    public void track(Context context, String eventName, JSONObject properties) {
        Log.d("ZhugeSDK", eventName + " " + properties);
    }

    public void identify(Context context, String userId, JSONObject properties) {
        Log.d("ZhugeSDK", "identify " + userId + " " + properties);
    }
}
