// Stand-in for Tencent Bugly's CrashReport: user data is kept in memory, nothing is sent.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CrashReport {
    public static final Map<String, String> userData = new HashMap<>();

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }
}
