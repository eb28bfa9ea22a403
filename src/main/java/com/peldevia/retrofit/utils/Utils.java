package com.peldevia.retrofit.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

    /** The CHANNEL meta-data of the application, or "default" when it has none. */
    public static String getChannelId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("CHANNEL");
            if (channel != null && !String.valueOf(channel).isEmpty()) {
                return String.valueOf(channel);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "default";
    }
}
