/*
 * Sends named analytics events with at most one key/value property through the ZhugeSDK tracker,
 * using a singleton created when the class loads.
 */
package com.ralrevel.price.util;

import android.content.Context;

import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONObject;

public class TrackUtil {
    private static TrackUtil instance = new TrackUtil();

    private TrackUtil() {
    }

    public static TrackUtil getInstance() {
        // instance is set when the class loads, so callers get the shared object here.
        if (instance == null) {
            return new TrackUtil();
        } else {
            return instance;
        }
    }

    /**
     * 数据统计
     *
     * @param context   上下文
     * @param key       标识key
     * @param value     值
     * @param eventName 事件名
     */
    public void trackEvent(Context context, String key, String value, String eventName) {
        try {
            JSONObject properties = new JSONObject();
            // An empty key sends the event with no properties; the two-argument overload relies on
            // this by passing empty strings.
            if (Util.isNotEmpty(key)) {
                properties.put(key, value);
            }
            // Uses the application context instead of the one passed in; any exception here is
            // ignored and the event is dropped.
            ZhugeSDK.getInstance().track(context.getApplicationContext(), eventName, properties);
        } catch (Exception e) {

        }
    }

    /**
     * 数据统计
     *
     * @param context   上下文
     * @param eventName 事件名
     */
    public void trackEvent(Context context, String eventName) {
        trackEvent(context, "", "", eventName);
    }
}
