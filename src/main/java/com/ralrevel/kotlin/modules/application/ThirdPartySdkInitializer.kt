package com.ralrevel.kotlin.modules.application

import android.content.Context
import com.ralrevel.price.util.SharedUtil
import com.zhuge.analysis.stat.ZhugeSDK
import org.json.JSONObject

/**
 * Points the analytics SDK at the signed-in user, after login or a phone rebind has stored the
 * user's zhuge_id and common_id.
 */
object ThirdPartySdkInitializer {

    fun initAnalytics(context: Context) {
        val zhugeId = SharedUtil.getString(context, "zhuge_id")
        // Without an id (logged out, or an old server answer) events stay anonymous.
        if (zhugeId.isNullOrEmpty()) return
        val properties = JSONObject()
        properties.put("common_id", SharedUtil.getString(context, "common_id") ?: "")
        ZhugeSDK.getInstance().identify(context.applicationContext, zhugeId, properties)
    }
}
