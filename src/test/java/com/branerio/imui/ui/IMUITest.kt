package com.branerio.imui.ui

import com.ralrevel.stubserver.HostRunner
import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.branerio.imlib.RealMsg
import com.branerio.imui.help.IMHelp
import com.branerio.imui.interfaces.IMsgSender
import com.branerio.imui.interfaces.ISenderListener
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMConversationExt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.ralrevel.stubserver.ServerRule
import org.junit.Rule
import com.ralrevel.stubserver.waitFor

/** The chat view sends through the IM SDK stand-in; the server keeps the message for the peer. */
@RunWith(HostRunner::class)
class IMUITest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    @After
    fun tearDown() {
        TIMManager.getInstance().logout(null)
    }

    /** Signature for the app user tel from the server, then the SDK login with it. */
    private fun login(tel: String, sig: String? = null): Int {
        val model = BaseModel(HttpUtil.Builder("pro/v1/IM/usersig").Params("tel", tel).Obget().toBlocking().first())
        var result = 0
        TIMManager.getInstance().login(JsonUtils.getString2(model.data, "identify"), sig ?: JsonUtils.getString2(model.data, "usersig"),
            object : TIMCallBack {
                override fun onError(code: Int, desc: String?) { result = code }
                override fun onSuccess() { result = -1 }
            })
        waitFor { result != 0 }
        return result
    }

    private fun history(peer: String, before: TIMMessage? = null, count: Int = 20): List<TIMMessage> {
        var msgs: List<TIMMessage>? = null
        val conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer)
        TIMConversationExt(conversation).getMessage(count, before, object : TIMValueCallBack<MutableList<TIMMessage>?> {
            override fun onError(code: Int, desc: String?) {}
            override fun onSuccess(value: MutableList<TIMMessage>?) { msgs = value }
        })
        waitFor { msgs != null }
        return msgs!!
    }

    /** A sender like the chat screen's: sends on the conversation with peer and shows what it sent. */
    private fun register(activity: Activity, imui: IMUI, peer: String, sent: MutableList<TIMMessage>) {
        val conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer)
        IMHelp.registerMsgSender(activity, object : IMsgSender {
            override fun send(msg: Any, repeat: Boolean, listener: ISenderListener?) {
                conversation.sendMessage(msg as TIMMessage, object : TIMValueCallBack<TIMMessage> {
                    override fun onError(code: Int, desc: String?) {}
                    override fun onSuccess(value: TIMMessage) {
                        imui.newMsgs(RealMsg.create(value))
                        sent.add(value)
                    }
                })
            }
        })
    }

    private fun type(imui: IMUI, text: String) {
        val bar = imui.getChildAt(1) as LinearLayout
        (bar.getChildAt(0) as EditText).setText(text)
        (bar.getChildAt(1) as Button).performClick()
    }

    @Test
    fun textTypedInTheChatReachesThePeer() {
        login("13800000001")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val imui = IMUI(activity, null)
        activity.setContentView(imui)
        val sent = ArrayList<TIMMessage>()
        register(activity, imui, "13800000002", sent)
        type(imui, "这台车还在吗")
        waitFor { sent.isNotEmpty() }
        assertEquals(1, imui.msgCount())

        login("13800000002")
        val received = history("13800000001")
        assertEquals(1, received.size)
        assertEquals("13800000001", received[0].sender)
        assertEquals("这台车还在吗", RealMsg.decorate(received[0]).text())
        assertTrue(history("13800000003").isEmpty())
    }

    @Test
    fun blankInputSendsNothing() {
        login("13800000001")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val imui = IMUI(activity, null)
        val sent = ArrayList<TIMMessage>()
        register(activity, imui, "13800000002", sent)
        type(imui, "   ")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, imui.msgCount())
        assertTrue(history("13800000002").isEmpty())
    }

    @Test
    fun loginNeedsTheSignatureTheServerIssued() {
        assertEquals(70001, login("13800000001", "forged"))
        assertEquals("", TIMManager.getInstance().loginUser)
        assertEquals(-1, login("13800000001"))
    }

    @Test
    fun historyPagesBackwardsNewestFirst() {
        login("13800000001")
        val conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "13800000002")
        var done = 0
        for (text in listOf("一", "二", "三")) {
            conversation.sendMessage(IMHelp.getMsgBuildPolicy().buildTextMessage(text), object : TIMValueCallBack<TIMMessage> {
                override fun onError(code: Int, desc: String?) {}
                override fun onSuccess(value: TIMMessage) { done++ }
            })
        }
        waitFor { done == 3 }
        val page = history("13800000002", count = 2)
        assertEquals(listOf("三", "二"), page.map { RealMsg.decorate(it).text() })
        assertEquals(listOf("一"), history("13800000002", before = page.last()).map { RealMsg.decorate(it).text() })
    }
}
