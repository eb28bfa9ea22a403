package com.peldevia.utillibrary.display;

import android.content.Context;

public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return com.peldevia.utillibrary.ScreenUtils.getScreenWidth(context);
    }
}
