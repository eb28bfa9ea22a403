package com.peldevia.utillibrary;

import android.content.Context;

/** Older names for LoginUtils, used by a few screens. */
public class LoginUtil {

    public interface CallBack extends LoginUtils.Callback {
    }

    public static void checkLogin(Context context, LoginUtils.Callback callback) {
        LoginUtils.checkLogin(context, callback);
    }

    public static void superLogin(Context context, LoginUtils.Callback callback) {
        LoginUtils.checkLogin(context, callback);
    }

    /** The IM session follows the app login (it is opened after each login), so this is the app login state. */
    public static boolean isImLogin(Context context) {
        return LoginUtils.isLoggedIn(context);
    }
}
