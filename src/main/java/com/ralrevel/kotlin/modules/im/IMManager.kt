package com.ralrevel.kotlin.modules.im

import android.content.Context
import com.branerio.imlib.model.Platform
import com.branerio.imui.help.IMHelp
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMConversationExt
import com.tencent.imsdk.ext.message.TIMManagerExt

/** IM state shared by the screens. */
object IMManager {
    enum class IMEventType { LOGIN_SUCCESS, UPDATE_AVATAR, UPDATE_UNREAD_COUNT, ADD_NEW }

    var appContext: Context? = null
        private set

    fun initIm(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * Asks the server who to chat with about an object: from says what kind of object id is (a
     * post, a dealer, a record...), recordId narrows it. f gets the peer's IM identifier and name.
     */
    fun identifyUser(mView: BaseView, from: String, id: String, recordId: String, f: (String, String) -> Unit) {
        HttpUtil.Builder("pro/v1/IM/identify")
            .Params("from", from)
            .Params("id", id)
            .Params("record_id", recordId)
            .Obget()
            .applySchedulersLifeLoading(mView)
            .map { BaseModel(it) }
            .subscribe({
                if (!it.status) {
                    mView.showMessage(it.msg)
                    return@subscribe
                }
                f(JsonUtils.getString2(it.data, "identify") ?: "", JsonUtils.getString2(it.data, "nick_name") ?: "")
            }, {
                it.printStackTrace()
                HttpUtil.showError(mView.getActivity2())
            })
    }

    /** Unread messages of all single (C2C) chats. */
    fun getUnreadC2cCount(): Long = TIMManagerExt.getInstance().conversationList
        .filter { it.type == TIMConversationType.C2C }
        .sumOf { TIMConversationExt(it).unreadMessageNum }

    /**
     * True if the card of (identify, type, ids) was sent within the last day; otherwise notes it as
     * sent now and gives false, so a card goes out once while recent.
     */
    fun isRecentlySent(context: Context, identify: String, type: String, vararg ids: String): Boolean {
        val sp = context.getSharedPreferences("im_recent_sent", Context.MODE_PRIVATE)
        val key = listOf(identify, type, *ids).joinToString("_")
        val now = System.currentTimeMillis()
        if (now - sp.getLong(key, 0L) < 24 * 60 * 60 * 1000L) return true
        sp.edit().putLong(key, now).apply()
        return false
    }

    /** Sends messages to peer one after another, then calls f(true), or f(false) at the first failure. */
    fun sendQueuedMessages(mView: BaseView, messages: List<Any>, peer: String, f: (Boolean) -> Unit) {
        if (messages.isEmpty()) {
            f(true)
            return
        }
        mView.showLoading()
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer)
            .sendMessage(messages[0] as TIMMessage, object : TIMValueCallBack<TIMMessage> {
                override fun onSuccess(message: TIMMessage) {
                    mView.hideLoading()
                    sendQueuedMessages(mView, messages.drop(1), peer, f)
                }

                override fun onError(code: Int, desc: String?) {
                    mView.hideLoading()
                    mView.showError(desc ?: "")
                    f(false)
                }
            })
    }

    /** The sender part of a custom message sent to peer: this user's IM identifier and the peer's. */
    fun buildPlatform(context: Context, peer: String): Platform = Platform().apply {
        from = IMHelp.getIdentifier()
        to = peer
    }

    /** Puts identity on this user's IM blacklist; the server's answer is shown. */
    fun addToBlackList(identity: String, mView: BaseView) = postBlackList("pro/v1/IM/add-black", identity, mView)

    /** Takes identity off this user's IM blacklist. */
    fun removeFromBlackList(identity: String, mView: BaseView) = postBlackList("pro/v1/IM/remove-black", identity, mView)

    private fun postBlackList(path: String, identity: String, mView: BaseView) {
        HttpUtil.Builder(path)
            .Params("identify", identity)
            .Obpost()
            .applySchedulersLifeLoading(mView)
            .map { BaseModel(it) }
            .subscribe({ mView.showMessage(it.msg) }, {
                it.printStackTrace()
                HttpUtil.showError(mView.getActivity2())
            })
    }
}
