package com.peldevia.utillibrary;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The status bar height in pixels: the window's top inset once it is attached, else the system dimension. */
    public static int getStatusHeight(Context context) {
        View decor = context instanceof Activity ? ((Activity) context).getWindow().peekDecorView() : null;
        if (decor != null && decor.getRootWindowInsets() != null) return decor.getRootWindowInsets().getSystemWindowInsetTop();
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
