package com.peldevia.retrofit;

public class Constant {

    /** The app's version name, filled by the params interceptor on first use. */
    public static String APP_VERSION = "";
}
