package com.peldevia.utillibrary.json;

import android.content.Context;

/** Screen width and height, in pixels. */
public class ScreenUtils2 {
    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }
}
