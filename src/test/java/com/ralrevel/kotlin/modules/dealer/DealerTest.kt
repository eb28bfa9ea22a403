package com.ralrevel.kotlin.modules.dealer

import com.ralrevel.kotlin.modules.peer_circle.postToCircle
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.price.activity.LoginActivity
import com.ralrevel.price.activity.logIn
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.stubserver.open
import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.modules.dealer.circle_helper.CirclePreviewActivity
import com.ralrevel.kotlin.modules.dealer.poster.PosterDetailActivity
import com.ralrevel.price.R
import com.ralrevel.price.data.ImgText
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Dealer card, poster templates with their detail, and the circle helper with its preview. */
@RunWith(HostRunner::class)
class DealerTest {

    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()
    private val step = Duration.ofMillis(100)

    @Suppress("UNCHECKED_CAST")
    private fun <T> stored(key: String) = serverRule.server.store[key] as T

    @Before
    fun login() {
        SharedUtil.putString(app, "userid", "u1")
        SharedUtil.putString(app, "uuid_key", "d1")
        stored<MutableMap<String, Any>>("social.cards")["d1"] = mapOf("name" to "张三", "tel" to "13900000001", "certStatus" to "4", "qrCode" to "")
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun dealerCardShowsTheDealerAndCountsHisCars() {
        stored<MutableList<Map<String, Any>>>("social.cars").addAll(listOf(mapOf("uuid" to "d1", "from" to "wholesale", "title" to "卡罗拉"), mapOf("uuid" to "d2", "from" to "platform")))
        val screen = open<DealerCardActivity>("carDealerCard?uuid=d1")
        waitFor(step) { text(screen, R.id.tv_dealer_name) == "张三" }
        waitFor(step) { text(screen, R.id.tv_single_tab) == "二手批发（1）" }
    }

    @Test
    fun postersOfATypeOpenTheirDetailWithTheUsersCard() {
        val screen = open<com.ralrevel.kotlin.modules.dealer.poster.PosterTemplateActivity>("poster")
        val tabs = screen.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)!!
        val list = screen.findViewById<com.branerio.library.RefreshLayout>(R.id.refresh_layout)!!
        waitFor(step) { tabs.tabCount == 4 && list.list.size == 5 && !screen.loadingDialog.isShowing }
        assertEquals("节日", tabs.getTabAt(1)!!.text)
        touch(tabs.getTabAt(1)!!.view)
        waitFor(step) { list.list.size == 2 }
        val rv = list.recyclerView // the posters drawn in the window, each with its picture's room
        waitFor(step) { rv.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.iv_img)?.height ?: 0 > 0 }
        touch(rv.findViewHolderForAdapterPosition(0)!!.itemView)
        var intent: android.content.Intent? = null
        waitFor(step) { intent = shadowOf(screen).nextStartedActivity; intent != null }
        assertEquals("元旦快乐", intent!!.getStringExtra("title"))
        val detail = Robolectric.buildActivity(PosterDetailActivity::class.java, intent).setup().get()
        waitFor(step) { text(detail, R.id.tv_name) == "张三" }
    }

    @Test
    fun circleHelperListsItsPostersAndPreviewsOne() {
        val screen = open<com.ralrevel.kotlin.modules.dealer.circle_helper.CircleHelperActivity>("circleHelper")
        val list = screen.findViewById<com.peldevia.viewlibrary.refresh.RefreshLayout>(R.id.refresh_layout)!!.listView
        val rows = { (0 until (list.adapter?.count ?: 0)).map { list.adapter.getItem(it) as Any? }.filterIsInstance<ImgText>() }
        waitFor(step) { rows().isNotEmpty() }
        assertEquals(listOf("新年新车，元旦到店看车有礼", "本周末到店，精品二手车限时特惠", "上门评估，当天打款，高价收车"), rows().map { it.content })
        val row = list.adapter.getView(list.headerViewsCount, null, list)
        row.findViewById<View>(R.id.iv_img)!!.performClick()
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(CirclePreviewActivity::class.java.name, intent.component!!.className)
        val preview = Robolectric.buildActivity(CirclePreviewActivity::class.java, intent).setup().get()
        waitFor(step) { text(preview, R.id.tv_name) == "张三" }
    }

    @Test
    fun circleHelpersTutorialOpensItsPage() {
        val screen = open<com.ralrevel.kotlin.modules.dealer.circle_helper.CircleHelperActivity>("circleHelper")
        screen.findViewById<View>(R.id.v_helper)!!.performClick()
        val page = shadowOf(screen).nextStartedActivity
        assertEquals(com.ralrevel.price.activity.SimpleWebViewActivity::class.java.name, page.component!!.className)
        assertTrue(java.net.URL(page.getStringExtra("url")).readText().contains("使用教程"))
    }

    @Test
    fun myOwnCardIsBuiltFromMyAccountAndCountsMyPosts() {
        startAgreed()
        logIn(serverRule.server, Robolectric.buildActivity(LoginActivity::class.java).setup().get(), "13800000021")
        for (content in listOf("收一台二手卡罗拉", "本店新到宝马3系")) postToCircle(serverRule.server, content)
        val card = open<DealerCardActivity>("carDealerCard")
        waitFor(step) { text(card, R.id.tv_dealer_name) == "138****0021" }
        assertEquals("我的名片", card.titleBar.title)
        assertEquals("同行服务（2）", text(card, R.id.tv_peer_service_title))
    }
}
