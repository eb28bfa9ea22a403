/*
 * Callback contract for reacting to a tapped push notification that carries a UMessage.
 */
package com.privetor.core.push.api;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public interface NotificationClickListener {

    void handleClick(Context context, UMessage message);
}
