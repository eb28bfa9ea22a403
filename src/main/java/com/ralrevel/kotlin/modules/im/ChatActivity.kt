package com.ralrevel.kotlin.modules.im

import android.animation.TypeEvaluator
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import com.branerio.imui.interfaces.IimMsg
import com.ralrevel.price.modules.MVPActivity
import com.tencent.imsdk.TIMConversation
import com.ralrevel.price.R
import com.branerio.imlib.RealMsg
import com.branerio.imui.interfaces.IMoreOldMsgListener
import com.branerio.imui.ui.IMUI
import com.peldevia.retrofit.BaseModel
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageStatus
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMConversationExt
import org.greenrobot.eventbus.EventBus
import rx.functions.Func1

/**
 * One-to-one chat with the "peer" extra (its IM identifier); "name" is the title. History is paged
 * in from the newest message backwards; a typed text is sent through the registered sender.
 */
class ChatActivity : MVPActivity() {

    /** A message to show first once history arrives (set by whoever opens the chat with one). */
    var pendingMessage: TIMMessage? = null
    private var oldestMessage: TIMMessage? = null
    private lateinit var conversation: TIMConversation

    override fun getLayoutId() = R.layout.activity_chat

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText(intent.getStringExtra("name") ?: "")
        findViewById<EditText>(R.id.et_chat_input).hint = intent.getStringExtra("hint")
        conversation = ImSendHelper.getImConversation(intent.getStringExtra("peer") ?: "")
        val imUi = findViewById<IMUI>(R.id.im_ui)
        ImSendHelper.registerMsgSender(conversation, this, object : ImSendHelper.MsgCallback {
            override fun onPreview(msg: Any) {}
            override fun onSending(msgs: List<IimMsg<*>>) = imUi.newMsgs(msgs)
            override fun onSendFinished(msgs: List<IimMsg<*>>) {}
        })
        val loader = OldMessageLoader(this, MessageFetcher(this, TIMConversationExt(conversation), 20), 20)
        imUi.setMoreOldMsgListener(MoreOldMsgListener(loader))
        loader.loadOlderMessages(true)
    }

    override fun initData() {}

    companion object {
        /** The input hint of a chat opened from a card (the "hint" extra). */
        fun preHint() = "请输入消息"
    }

    /** The oldest message loaded so far; the next page is fetched from before it. */
    fun getLastMessage() = oldestMessage

    fun setOldestMessage(msg: TIMMessage) {
        oldestMessage = msg
    }

    fun markRead(msg: TIMMessage?) = TIMConversationExt(conversation).setReadMessage(msg, null)

    fun getLogTag() = "ChatActivity"

    /**
     * Offset that ramps from -t1 up to 0 over t2, holds at 0, then ramps back to -t1
     * at the end of [duration].
     */
    class Interpolator : TypeEvaluator<Float?> {
        private val duration: Float
        private val t1: Float
        private val t2: Float

        constructor(duration: Float, t1: Float, t2: Float) {
            this.duration = duration
            this.t1 = t1
            this.t2 = t2
        }

        /**
         * s and e are ignored, so only v shapes the curve. Assumes t2 > 0 and t2 <= duration / 2;
         * otherwise the hold segment is empty. With duration 1000, t1 50, t2 200 and v 0.1, period
         * is 100 and the result is 50/200*100 - 50 = -25.
         */
        override fun evaluate(v: Float, s: Float?, e: Float?): Float {
            val period = duration * v
            return if (period < t2) {
                t1 / t2 * period - t1
            } else if (period <= duration - t2) {
                java.lang.Float.valueOf(0f)
            } else if (period < duration) {
                // Mirror of the first ramp. It is 0 at duration - t2 and falls back to -t1 at
                // duration.
                t1 / t2 * (duration - period) - t1
            } else {
                0 - t1
            }
        }

    }


    /**
     * Loads count messages older than the activity's last message and passes them, with any
     * pending message first, to finish.
     */
    internal class MessageFetcher(private val activity: ChatActivity?, private val ext: TIMConversationExt?, private val count: Int) : (MutableList<TIMMessage?>?, (MutableList<TIMMessage?>?) -> Unit) -> Unit {

        /** Size of the last fetched page, before deleted messages are dropped. */
        var lastPageSize = 0

        override fun invoke(msgList: MutableList<TIMMessage?>?, finish: (MutableList<TIMMessage?>?) -> Unit) {
            fetchMessages(msgList, finish)
        }

        fun fetchMessages(msgList: MutableList<TIMMessage?>?, finish: (MutableList<TIMMessage?>?) -> Unit) {
            ext!!.getMessage(count, activity!!.getLastMessage(), object : TIMValueCallBack<MutableList<TIMMessage>?> {
                override fun onSuccess(msgs: MutableList<TIMMessage>?) {
                    Log.e(activity.getLogTag(), "获取漫游消息" + msgs!!.size)
                    lastPageSize = msgs.size
                    // An empty page still moves the pending message into the list and completes.
                    // It skips read marking and the unread-count event.
                    if (msgs.isEmpty()) {
                        if (activity.pendingMessage != null) {
                            msgList!!.add(0, activity.pendingMessage!!)
                            activity.pendingMessage = null
                        }
                        finish(msgList)
                        return
                    }
                    // The cursor comes from the unfiltered page, so deleted messages still advance
                    // paging even though they are dropped below.
                    activity.setOldestMessage(msgs!![msgs!!.size - 1])
                    msgList!!.addAll(msgs.filter { item -> item.status() != TIMMessageStatus.HasDeleted })

                    if (msgs.isNotEmpty()) {
                        activity.markRead(msgs[0])
                    }

                    if (activity.pendingMessage != null) {
                        msgList.add(0, activity.pendingMessage!!)
                        activity.pendingMessage = null
                    }
                    finish(msgList)
                    activity.markRead(activity.getLastMessage())
                    EventBus.getDefault().post(IMEvent(IMManager.IMEventType.UPDATE_UNREAD_COUNT,null))
                }

                // On error finish is called with the list as it is, so the caller's callback still runs.
                override fun onError(code: Int, desc: String?) {
                    Log.e(activity.getLogTag(), "获取漫游消息失败" + code + ":" + desc)
                    finish(msgList)
                }
            })
        }
    }

    internal class OldMessageLoader(private val activity: ChatActivity?, private val fetcher: MessageFetcher?, private val count: Int) : (Boolean) -> Unit {

         override fun invoke(scrollToTop: Boolean) {
            loadOlderMessages(scrollToTop)
        }

        fun loadOlderMessages(scrollToTop: Boolean = false) {
            // Each TIMMessage may expand to several RealMsg entries. The combined list is reversed
            // before display.
            fetcher!!.fetchMessages(ArrayList()) { unreadMsgs ->
                if (!unreadMsgs!!.isEmpty()) {
                    val data: MutableList<RealMsg> = ArrayList()
                    for (unreadMsg in unreadMsgs) {
                        data.addAll(RealMsg.create(unreadMsg))
                    }
                    data.reverse()
                    activity!!.findViewById<IMUI>(R.id.im_ui).oldMsgs(data, scrollToTop)
                    // A page shorter than count is taken as the end of history. The size is that
                    // of the fetched page, before deleted messages are dropped.
                    if (fetcher.lastPageSize < count) {
                        activity!!.findViewById<IMUI>(R.id.im_ui).allInit()
                    }
                }
            }
        }
    }

    internal class MoreOldMsgListener(private val loader: OldMessageLoader) : IMoreOldMsgListener {
        override fun more() {
            // Paging from the list never scrolls to top.
            loader.loadOlderMessages()
        }

    }

    internal class PermitAction(val action: () -> Unit?) : com.branerio.permission.GrantedListener {
        override fun permit() {
            action.invoke()
        }

    }

    internal object RefuseHandler : com.branerio.permission.DeniedListener {
        /**
         * Refused permissions are ignored, and the action simply does not run.
         */
        override fun refuse(list: MutableList<String>) {

        }

    }

    internal object StringToBaseModel : Func1<String?, BaseModel> {
        override fun call(json: String?): BaseModel {
            return toBaseModel(json)
        }
        private fun toBaseModel(json: String?):BaseModel{
           return BaseModel(json)
        }

    }

    internal object StringToBaseModelAlt : Func1<String?, BaseModel> {
        override fun call(json: String?): BaseModel {
            return toBaseModel(json)
        }

        private fun toBaseModel(json: String?): BaseModel {
            return BaseModel(json)
        }

    }


}
