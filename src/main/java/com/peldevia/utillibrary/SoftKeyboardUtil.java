package com.peldevia.utillibrary;

import android.content.Context;
import android.os.IBinder;

public class SoftKeyboardUtil {
    public static void hideSoftInput(IBinder windowToken, Context context) {
        KeyboardUtil.hideSoftInput(windowToken, context);
    }
}
