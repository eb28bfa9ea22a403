package com.peldevia.retrofit.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The OkHttp client every request goes through; it sends the app's User-Agent. */
public class OkhttpProvidede {

    private static OkHttpClient client;

    public static synchronized OkHttpClient okHttpClient(Context context) {
        if (client == null) {
            final String ua = context == null ? "Android" : getUA(context);
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header("User-Agent", ua).build()))
                    .build();
        }
        return client;
    }

    /** e.g. "com.ralrevel.price/5.2.0 (Android 15)". */
    public static String getUA(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName == null ? "" : info.versionName;
        } catch (Exception ignored) {
        }
        return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
