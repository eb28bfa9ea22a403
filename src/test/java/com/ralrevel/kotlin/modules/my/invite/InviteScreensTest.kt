package com.ralrevel.kotlin.modules.my.invite

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.chenenyu.router.Router
import com.ralrevel.kotlin.modules.clue.NoticeView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** My invites: the friends invited and coins earned are counted from the records, which the detail lists. */
@RunWith(HostRunner::class)
class InviteScreensTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun countsTheInvitedFriendsAndListsTheirRewards() {
        val store = serverRule.server.store
        val card = mapOf("topic" to "邀请好友", "subtopic" to "每邀1人得10金币", "subtopicHighlight" to "10", "content" to "上不封顶")
        store["invite.page"] = mapOf("pageType" to 0, "toggleMsg" to listOf("好友已获得10金币"), "frontMsg" to mapOf("button" to "立即邀请"),
            "leftFront" to card, "rightFront" to card, "prompt" to mapOf("topic" to "活动规则", "content" to "邀请好友注册"),
            "activityDesc" to mapOf("topic" to "活动详情", "content" to "邀请好友注册"), "share" to mapOf("url" to "https://h5.example/invite"))
        store["invite.records"] = listOf(
            mapOf("tel" to "138****0001", "timestamp" to "2026-12-01", "rebateTypeDesc" to "注册奖励", "rebateAmountDesc" to "+10金币", "coins" to 10),
            mapOf("tel" to "138****0001", "timestamp" to "2026-12-02", "rebateTypeDesc" to "首单奖励", "rebateAmountDesc" to "+20金币", "coins" to 20),
            mapOf("tel" to "139****0002", "timestamp" to "2026-12-03", "rebateTypeDesc" to "注册奖励", "rebateAmountDesc" to "+10金币", "coins" to 10))
        val app = RuntimeEnvironment.getApplication()

        val invite = Robolectric.buildActivity(InviteActivity::class.java, Router.build("myInvite").getIntent(app)).setup().get()
        val count = invite.findViewById<TextView>(R.id.tv_invite_count)!!
        waitFor { count.text.isNotEmpty() }
        assertEquals("2人" to "40个", count.text.toString() to invite.findViewById<TextView>(R.id.tv_invite_coin)!!.text.toString())
        invite.findViewById<View>(R.id.tv_detail)!!.performClick()
        val next = shadowOf(app).nextStartedActivity!!

        val detail = Robolectric.buildActivity(InviteDetailActivity::class.java, next).setup().get()
        val records = detail.findViewById<RefreshLayout>(R.id.rv_record)!!
        waitFor { records.list.size == 3 }
        assertEquals("2人" to "40个", detail.findViewById<TextView>(R.id.tv_invite_count)!!.text.toString() to
            detail.findViewById<TextView>(R.id.tv_invite_coin)!!.text.toString())
    }

    @Test
    fun aPlainStartShowsTheServersInvitePage() {
        val invite = Robolectric.buildActivity(InviteActivity::class.java, Router.build("myInvite").getIntent(RuntimeEnvironment.getApplication())).setup().get()
        val count = invite.findViewById<TextView>(R.id.tv_invite_count)!!
        waitFor { count.text.isNotEmpty() }
        assertEquals(listOf("0人", "0个", "邀请好友注册"), listOf(count, invite.findViewById(R.id.tv_invite_coin), invite.findViewById<TextView>(R.id.tv_left_title))
            .map { it!!.text.toString() })
    }

    @Test
    fun theNoticeMovesOnOneLineAnIntervalAfterTheScreenIsLeftAndComeBackTo() {
        val screen = Robolectric.buildActivity(InviteActivity::class.java, Router.build("myInvite").getIntent(RuntimeEnvironment.getApplication())).setup()
        waitFor { screen.get().findViewById<TextView>(R.id.tv_invite_count)!!.text.isNotEmpty() }
        val notice = screen.get().findViewById<NoticeView>(R.id.notice_view)!!.setItems(listOf("好友甲注册", "好友乙注册"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        screen.pause().stop().restart().start().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300))
        assertEquals("好友乙注册", notice.getChildAt(0).findViewById<TextView>(R.id.tv_msg)!!.text.toString())
    }

    @Test
    fun theNoticeComeBackToBeforeItsFirstStartMovesOnOneLineAnInterval() {
        val screen = Robolectric.buildActivity(InviteActivity::class.java, Router.build("myInvite").getIntent(RuntimeEnvironment.getApplication())).setup()
        waitFor { screen.get().findViewById<TextView>(R.id.tv_invite_count)!!.text.isNotEmpty() }
        val notice = screen.get().findViewById<NoticeView>(R.id.notice_view)!!.setItems(listOf("好友甲注册", "好友乙注册"))
        screen.pause().stop().restart().start().resume() // the start a second after the page came in falls in the pause after this one's scroll
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4300))
        assertEquals("好友乙注册", notice.getChildAt(0).findViewById<TextView>(R.id.tv_msg)!!.text.toString())
    }
}
