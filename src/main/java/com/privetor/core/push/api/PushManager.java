/*
 * Declares the push operations the app calls: setting or updating a PushConfig, start-up with the
 * Application, tag and alias management, notification timing and display settings, callbacks and
 * device registration. Tag and alias results are reported through the Umeng callback types that
 * are passed in.
 */
package com.privetor.core.push.api;

import android.app.Application;
import android.content.Context;

import com.privetor.core.analytics.Analytics.Config;
import com.privetor.core.push.config.PushConfig;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.UTrack;
import com.umeng.message.tag.TagManager;

/**
 * 对外只提供push操作接口
 */
public interface PushManager {

    void setConfig(PushConfig config);

    void updateConfig(PushConfig config);

    void init(Application application);

    void onAppStart();

    //TAG operation
    void addTags(TagManager.TCallBack callBack, String... tags);

    void removeTags(TagManager.TCallBack callBack, String... tags);

    void listTags(TagManager.TagListCallBack callBack);

    //Alias
    void addAlias(Context context, String alias, String tyep);

    void addAliasWithCallback(String alias, String tyep, final UTrack.ICallBack callBack);

    void setExclusiveAlias(String alias, String type, final UTrack.ICallBack callBack);

    void removeAlias(Context context, String alias, String tyep);

    void removeAliasWithCallback(String alias, String tyep, final UTrack.ICallBack callBack);

    //setter
    void setSilentHours(int seconds);

    void setMuteDuration(int msceonds);

    void setCallback(IUmengCallback listener);

    void removeCallback(IUmengCallback listener);

    void setRegisterCallback(IUmengRegisterCallback registerCallback);

    void setDisplayNumber(int number);

    void setAnalyticsHandler(Config config);

    void unregister(Context context);

    /**
     * Takes an app key and secret pair, a separate message key and secret pair, and the mute
     * duration as a String rather than an int.
     */
    void registerDevice(final Context context, final String appKey,
                        final String appSecret, final String messageAppKey, final String messageAppSecret, final String muteDuration);
}
