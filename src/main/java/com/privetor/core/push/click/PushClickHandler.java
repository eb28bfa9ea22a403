/*
 * Routes custom-action notification taps to an app-supplied listener when one was given, and
 * otherwise to Umeng's default handling.
 */
package com.privetor.core.push.click;

import android.content.Context;

import com.privetor.core.push.api.NotificationClickListener;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * Hands custom notification actions to the listener, or falls back to the default handling.
 */
public class PushClickHandler extends UmengNotificationClickHandler {

    private NotificationClickListener listener;

    public PushClickHandler(NotificationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage uMessage) {
        // The constructor accepts a null listener, so the fallback keeps taps working without one.
        if (listener != null) {
            listener.handleClick(context, uMessage);
        } else {
            super.dealWithCustomAction(context, uMessage);
        }
    }
}
