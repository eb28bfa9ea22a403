package com.privetor.retrofit.interceptor;

import java.util.Map;

/** Adds the common parameters to every ApiClient request's parameters and returns them. */
public interface ParamsInterceptor {
    Map<String, String> intercept(Map<String, String> params);
}
