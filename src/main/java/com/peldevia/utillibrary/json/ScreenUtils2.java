package com.peldevia.utillibrary.json;

import android.content.Context;

/** a = screen width, b = screen height, in pixels. */
public class ScreenUtils2 {
    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int a(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int b(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }
}
