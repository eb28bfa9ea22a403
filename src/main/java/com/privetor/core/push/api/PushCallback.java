package com.privetor.core.push.api;

/** Outcome of registering for push. */
public interface PushCallback {
    void onSuccess();

    void onFailure(int errorCode, String errorMessage);
}
