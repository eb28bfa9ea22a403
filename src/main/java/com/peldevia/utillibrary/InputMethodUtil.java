package com.peldevia.utillibrary;

import android.content.Context;
import android.os.IBinder;

public class InputMethodUtil {
    public static void hide(IBinder windowToken, Context context) {
        KeyboardUtil.hideSoftInput(windowToken, context);
    }
}
