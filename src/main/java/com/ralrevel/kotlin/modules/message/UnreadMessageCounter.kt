package com.ralrevel.kotlin.modules.message

import android.content.Context
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.ProxyInfo
import com.peldevia.retrofit.ResultCallBack
import com.peldevia.utillibrary.json.JsonUtils
import com.ralrevel.kotlin.modules.im.IMManager
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.Util

/** Counts what the badge shows: unread push messages of the user plus unread single chats. */
object UnreadMessageCounter {
    /**
     * f gets the total, or null when the request fails. The answer's categories are kept in
     * MessageRepository. Logged out, only the chats count.
     */
    fun fetchTotalUnreadCount(context: Context, f: (Int?) -> Any?) {
        val userId = SharedUtil.getString(context, "userid")
        if (Util.isEmpty(userId)) {
            f(IMManager.getUnreadC2cCount().toInt())
            return
        }
        val channelId = Util.getChannelId(context)
        val params = hashMapOf(
            "name_key" to if (channelId == "taoche" || channelId == "taoche_fortest") "che300_pro_ee" else "che300_pro",
            "user_id" to userId)
        HttpUtil.post(DataLoader.OPEN_SERVER + "/api/push/get_unread_count", params, object : ResultCallBack() {
            override fun onSuccess(url: String?, json: String?) {
                val data = JsonUtils.getString2(json, "data") ?: ""
                JsonUtils.getString2(data, "types")?.let { MessageRepository.saveConfigs(context, it) }
                f(JsonUtils.getInt2(data, "total") + IMManager.getUnreadC2cCount().toInt())
            }

            override fun onFailure(code: Int, msg: String?, throwable: Throwable?, proxyInfo: ProxyInfo?) {
                f(null)
            }
        })
    }
}
