/*
 * Sends IM messages through a conversation and reports their progress to the UI and to the caller.
 * registerMsgSender gives IMHelp an IMsgSender. Its send turns a preSend custom message into a
 * regular custom message, removes the stored copy on a resend, tells MsgCallback before and after
 * sending, and then calls sendMessage. The result goes first to the ISenderListener, then to
 * MsgCallback.onSendFinished, then to SendResultCallback. On failure the tracked messages are
 * marked. For error code 20012 on a non-revoke message, a local notice message is also passed to
 * onSending.
 */
package com.ralrevel.kotlin.modules.im

import android.content.Context
import android.util.Log
import com.branerio.imlib.RealMsg
import com.branerio.imlib.model.CustomElem
import com.branerio.imlib.model.CustomType
import com.branerio.imlib.model.PreCustomElem
import com.branerio.imlib.uitls.JsonUtil
import com.branerio.imui.help.IMHelp
import com.branerio.imui.interfaces.IMsgSender
import com.branerio.imui.interfaces.IimMsg
import com.branerio.imui.interfaces.ISenderListener
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.NetworkUtil
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMElemType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMMessageExt

object ImSendHelper {
    fun getImConversation(peer: String): TIMConversation {
        // Looks up key 1, which maps to a C2C conversation.
        return TIMManager.getInstance().getConversation(ImNotifier.conversationTypes[1], peer)
    }


    interface MsgCallback {
        fun onPreview(msg: Any)

        fun onSending(msgs: List<IimMsg<*>>)

        fun onSendFinished(msgs: List<IimMsg<*>>)
    }

    interface SendResultCallback {
        fun onSendSuccess(message: TIMMessage)
        fun onSendError(code: Int, desc: String?)
    }

    fun registerMsgSender(con: TIMConversation, context: Context, msgCallback: MsgCallback? = null, sendResultCallback: SendResultCallback? = null) {
        IMHelp.registerMsgSender(context, object : IMsgSender {
            override fun send(msg: Any, repeat: Boolean, listener: ISenderListener?) {
                // When offline, an error is shown but the send still goes ahead.
                if (!NetworkUtil.isConnected(context)) {
                    HttpUtil.showError(context);
                }
                var message = msg as TIMMessage;
                // Only the first element decides whether the message is a custom one.
                val timElem = message.getElement(0);
                if (timElem.type == TIMElemType.Custom) {
                    val data = (timElem as TIMCustomElem).data
                    val str = String(data)
                    val elem = PreCustomElem.create(str)
                    // The original message is shown through onPreview. It is then replaced by a
                    // message built from the same type, platform, data and type_desc plus the
                    // original offline push description, and every later step uses this
                    // replacement.
                    if (elem.showType == PreCustomElem.ShowType.preSend) {
                        msgCallback?.onPreview(RealMsg.decorate(message))
                        val customElem = CustomElem(elem.type, elem.platform, elem.data, elem.type_desc)
                        var sendPreCustomMsg = IMHelp.getMsgBuildPolicy().buildCustomMessage(JsonUtil.toJson(customElem), message.offlinePushSettings.descr)
                        message = sendPreCustomMsg as TIMMessage;
                    }
                }
                if (repeat) {
                    TIMMessageExt(message).remove()
                }

                // On a first send, the list from RealMsg.create goes to onSending. On a resend,
                // onSending is skipped and the list holds only the decorated message, so the
                // finish callbacks refer to that message.
                var realMsgs = RealMsg.create(message)
                if (!repeat) {
                    msgCallback?.onSending(realMsgs)
                } else {
                    realMsgs = listOf(RealMsg.decorate(message))
                }
                listener?.sending()
                con.sendMessage(message, object : TIMValueCallBack<TIMMessage> {
                    override fun onSuccess(o: TIMMessage) {
                        handleSuccess(o)
                    }

                    private fun handleSuccess(message: TIMMessage) {
                        Log.e("IMSendHelp", "onSuccess" + message.toString())
                        listener?.success()
                        msgCallback?.onSendFinished(realMsgs)
                        sendResultCallback?.onSendSuccess(message)
                    }

                    override fun onError(code: Int, p1: String?) {
                        Log.e("IMSendHelp", "onError" + code.toString() + ":" + p1)
                        listener?.failure()
                        // Each tracked message gets custom int 3 before onSendFinished, so the
                        // callbacks see the mark.
                        realMsgs.forEach {
                            TIMMessageExt(it.realData()).setCustomInt(3)
                        }
                        msgCallback?.onSendFinished(realMsgs)
                        sendResultCallback?.onSendError(code, p1)
                        // timElem comes from the message as it was before any preSend replacement.
                        // A revoke-type message returns here, so a failed notice never produces
                        // another notice.
                        if (timElem.type == TIMElemType.Custom) {
                            val data = (timElem as TIMCustomElem).data
                            val str = String(data)
                            val elem = PreCustomElem.create(str)
                            if (elem.type == CustomType.revoke) return
                        }
                            // For code 20012, the notice message is built locally and never sent.
                            // It only goes to onSending so that it is displayed.
                            if (code == 20012) {
                                val customElem = PreCustomElem(CustomType.revoke, null, null, "因被用户举报，你已被禁言", PreCustomElem.ShowType.normal)
                                val msg = TIMMessage()
                                val msgCustom = TIMCustomElem()
                                msgCustom.data = JsonUtil.toJson(customElem).toByteArray()
                                msg.addElement(msgCustom)
                                msgCallback?.onSending(RealMsg.create(msg))
                            }
                    }

                })
            }
        })

    }


}
