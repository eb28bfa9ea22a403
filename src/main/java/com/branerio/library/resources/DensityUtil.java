package com.branerio.library.resources;

import android.content.Context;

/** dp to px on the device's display density. */
public class DensityUtil {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
