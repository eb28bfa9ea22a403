package com.peldevia.utillibrary;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;

// Other names under which callers reach KeyboardUtil; each passes the call on.

public class KeyboardUtils {
    public static void hideKeyboard(IBinder windowToken, Context context) {
        KeyboardUtil.hideSoftInput(windowToken, context);
    }

    public static void hideSoftKeyboard(Activity activity) {
        KeyboardUtil.hideSoftInput(activity);
    }
}

