package com.peldevia.utillibrary;

import android.content.Context;

public class AppUtil {
    public static String getVersionName(Context context) {
        return NetworkUtil.getVersionName(context);
    }
}
