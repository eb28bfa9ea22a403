/*
 * Receives Meizu push platform callbacks and acts only on registration. The push id it reports is
 * saved in the PushOptions singleton and then passed to PushHelper. Unregister, tag, alias and
 * push-switch results are received but ignored.
 */
package com.privetor.core.push.receiver;

import android.content.Context;

import com.privetor.core.push.PushHelper;
import com.privetor.core.push.config.PushOptions;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * @Description: 魅族 MEIZU 平台的回调Receiver
 */

public class CarMEIZUPushReceiver extends MzPushMessageReceiver {

    private static final String TAG = "MEIZUPushReceiver";


    /**
     * Saving the id first means it is already held in PushOptions by the time PushHelper is
     * notified.
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        PushOptions.getInstance().setPushId(registerStatus.getPushId());
        PushHelper.getInstance(context).onPushRegistered(registerStatus.getPushId());
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

}
