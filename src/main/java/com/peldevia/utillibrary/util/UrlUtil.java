package com.peldevia.utillibrary.util;

import android.net.Uri;

public class UrlUtil {
    /** The decoded value of a query parameter, from a url or a bare "a=1&b=2" string; null when missing. */
    public static String getParams(String url, String key) {
        if (url == null || key == null) return null;
        String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) return Uri.decode(pair.substring(eq + 1));
        }
        return null;
    }
}
