package com.peldevia.retrofit;

/**
 * Callback of HttpUtil.get/post, called on the main thread: the body, or the failure with the HTTP code
 * (-1 when no reply came) and the request that failed.
 */
public abstract class ResultCallBack {

    public abstract void onSuccess(String url, String json);

    public void onFailure(int code, String msg, Throwable throwable, ProxyInfo proxyInfo) {
    }
}
