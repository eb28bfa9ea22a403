package com.peldevia.retrofit;

import java.util.Map;

/**
 * The request a ResultCallBack failure belongs to.
 */
public class ProxyInfo {

    public final String url;
    public final Map<String, String> params;

    public ProxyInfo(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }
}
