package com.peldevia.utillibrary;

import android.content.Context;

public class PhoneUtils {
    public static void call(Context context, String phone) {
        ClipboardUtils.dial(context, phone);
    }
}
