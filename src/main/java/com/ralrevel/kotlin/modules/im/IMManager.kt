package com.ralrevel.kotlin.modules.im

import android.content.Context
import com.branerio.imlib.model.Platform
import com.branerio.imui.help.IMHelp
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import com.ralrevel.kotlin.util.applySchedulersLifeLoading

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
