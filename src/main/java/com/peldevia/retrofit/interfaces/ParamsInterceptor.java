package com.peldevia.retrofit.interfaces;

import java.util.Map;

/** Adds the common parameters to every request's parameters and returns them. */
public interface ParamsInterceptor {
    Map<Object, Object> checkParams(Map<Object, Object> params);
}
