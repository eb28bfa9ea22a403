package com.ralrevel.kotlin.modules.im

import android.content.Context
import com.branerio.imlib.model.Platform
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.putSharedString
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack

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

    /** Unread messages over all single (C2C) chats. */
    fun getUnreadC2cCount(): Long = TIMManager.getInstance().conversationList
        .filter { it.type == TIMConversationType.C2C }
        .sumOf { it.unreadMessageNum }

    /**
     * Whether the card about (type, ids) went out from self within the last 24 hours; when not, the
     * send is noted now, so the next call within the 24 hours answers true.
     */
    fun isRecentlySent(context: Context, self: String, type: String, vararg ids: String): Boolean {
        val key = "im_sent_" + (listOf(self, type) + ids).joinToString("_")
        val now = System.currentTimeMillis()
        val last = context.getSharedString(key)?.toLongOrNull() ?: 0L
        if (now - last < 24 * 3600 * 1000L) return true
        context.putSharedString(key, now.toString())
        return false
    }

    /**
     * Sends msgs to the single chat with to, one after the other; block gets true once all went
     * out, false (after the error is shown) when one fails. An empty list calls block(true) at once.
     */
    fun sendQueuedMessages(view: BaseView, msgs: List<Any>, to: String, block: (Boolean) -> Unit) {
        if (msgs.isEmpty()) {
            block(true)
            return
        }
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, to).sendMessage(msgs[0] as TIMMessage, object : TIMValueCallBack<TIMMessage> {
            override fun onSuccess(msg: TIMMessage) = sendQueuedMessages(view, msgs.drop(1), to, block)

            override fun onError(code: Int, desc: String?) {
                view.showMessage(desc ?: "发送失败")
                block(false)
            }
        })
    }

    /** The sender side of a custom message to the peer to: the IM user logged in now. */
    fun buildPlatform(context: Context, to: String): Platform = Platform(TIMManager.getInstance().loginUser, to)
}
