package com.ralrevel.kotlin.modules.dealer

import com.ralrevel.kotlin.modules.auth.certify
import com.ralrevel.kotlin.modules.cars.PostCarActivity
import com.ralrevel.kotlin.modules.cars.PostNewCarFragment
import com.ralrevel.kotlin.modules.cars.fillNewCar
import com.ralrevel.kotlin.modules.new_car_sale.NewCarSaleDetailActivity
import com.ralrevel.kotlin.modules.peer_circle.postToCircle
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.price.activity.LoginActivity
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.logIn
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.kotlin.modules.peer_circle.PreviewDownActivity
import com.ralrevel.stubserver.texts
import android.widget.GridView
import com.ralrevel.stubserver.open
import com.ralrevel.stubserver.settled
import com.ralrevel.stubserver.started
import com.ralrevel.stubserver.touchedUntil
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.modules.dealer.circle_helper.CirclePreviewActivity
import com.ralrevel.kotlin.modules.dealer.poster.PosterDetailActivity
import com.ralrevel.price.R
import com.google.android.material.tabs.TabLayout
import com.chenenyu.router.Router
import com.ralrevel.price.data.City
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

    /** 我的 → the head → 我的名片 → 新车批售: the new car he posted shows its picture and publish date, and opens its detail at a touch. */
    @Test
    fun myCardsNewCarTabShowsMyPostedNewCarAndOpensIt() {
        startAgreed()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        logIn(serverRule.server, Robolectric.buildActivity(LoginActivity::class.java).setup().get(), "13800000041")
        certify()
        val post = Robolectric.buildActivity(PostCarActivity::class.java, Router.build("release_car").getIntent(app)!!.putExtra("tab", "1")).setup().get()
        val form = post.supportFragmentManager.fragments.filterIsInstance<PostNewCarFragment>().single().requireView()
        fillNewCar(post, form, City(1, "北京", 1, "北京"))
        form.findViewById<EditText>(R.id.et_wholesale_price)!!.setText("17.2")
        form.findViewById<View>(R.id.tv_post)!!.performClick()
        waitFor { post.isFinishing }
        val card = myCard(main)
        val tabs = card.findViewById<TabLayout>(R.id.tab_layout_cars)!!
        waitFor(step) { tabs.tabCount == 3 }
        assertEquals("新车批售（1）", tabs.getTabAt(2)!!.text)
        touch(settled { tabs.getTabAt(2)?.view })
        val rows = card.findViewById<RecyclerView>(R.id.rv_cars)!!
        val row = { rows.findViewHolderForAdapterPosition(0)?.itemView?.takeIf { it.findViewById<TextView>(R.id.tv_publish_time)?.text?.isNotEmpty() == true } }
        assertEquals(java.time.LocalDate.now().toString(), settled { row()?.findViewById(R.id.tv_publish_time) }.let { (it as TextView).text.toString() })
        val pic = settled { row()?.findViewById(R.id.iv_car_pic) } as ImageView
        assertTrue(pic.drawable != null)
        settled { row()?.findViewById(R.id.tv_title) } // the row's title: a touch on it opens the row
        assertEquals("1", touchedUntil(NewCarSaleDetailActivity::class.java) { row()?.findViewById(R.id.tv_title) }.getStringExtra("car_id"))
    }

    /** 我的 → the head → 我的名片 */
    private fun myCard(main: MainActivity): DealerCardActivity {
        touch(main.findViewById(R.id.mine)!!)
        val head = main.supportFragmentManager.findFragmentByTag("tab4")!!.requireView().findViewById<View>(R.id.ll_head_container)!!
        waitFor(step) { head.isShown && head.hasOnClickListeners() }
        touch(head)
        return Robolectric.buildActivity(DealerCardActivity::class.java, started(DealerCardActivity::class.java)).setup().get()
    }

    /** 我的名片 → his avatar: 拍照, 从相册选择, 查看大图 and 取消; 查看大图 shows his picture large. */
    @Test
    fun myCardsAvatarOffersItsPhotoChoices() {
        startAgreed()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        logIn(serverRule.server, Robolectric.buildActivity(LoginActivity::class.java).setup().get(), "13800000042")
        val card = myCard(main)
        waitFor(step) { text(card, R.id.tv_dealer_name) == "138****0042" }
        touch(card.findViewById(R.id.iv_avatar)!!)
        val popup = shadowOf(app).latestPopupWindow!!.contentView!!
        assertEquals(listOf("拍照", "从相册选择", "查看大图", "取消"), texts(popup))
        touch(popup.findViewById(R.id.ll_view_big)!!)
        assertTrue(started(PreviewDownActivity::class.java).getBooleanExtra("is_avatar", false))
    }

    /** 我的名片 → 添加主营业务: three picked and 确定 show as his tags, with 编辑; each user's card keeps his own. */
    @Test
    fun myCardsMainBusinessesArePickedAndKeptPerUser() {
        startAgreed()
        fun card(tel: String): DealerCardActivity {
            logInAs(serverRule.server, tel)
            return myCard(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        }
        fun tags(card: DealerCardActivity) = card.findViewById<View>(R.id.flow_business_tags)!!.let { if (it.isShown) texts(it) else emptyList() }
        for ((tel, names) in listOf("13800000043" to listOf("二手车零售", "车辆置换", "汽车金融"), "13800000044" to listOf("二手车收购", "新车销售", "维修保养"))) {
            val card = card(tel)
            val add = card.findViewById<View>(R.id.ll_empty_main_business)!!
            waitFor(step) { add.isShown }
            // this card's picker, not the last user's closed one; touched again should the card's data come after the first touch
            waitFor(step) { if (shadowOf(app).latestPopupWindow?.isShowing != true) touch(add); shadowOf(app).latestPopupWindow?.isShowing == true }
            val popup = shadowOf(app).latestPopupWindow!!.contentView!!
            val grid = popup.findViewById<GridView>(R.id.gv_pop)!!
            for (name in names) touch(settled { (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.pop_item_tv)!! }.firstOrNull { it.text == name } })
            touch(popup.findViewById(R.id.sure)!!)
            waitFor(step) { tags(card) == names }
            assertTrue(card.findViewById<View>(R.id.ll_edit)!!.isShown && !add.isShown)
        }
        val first = card("13800000043")
        waitFor(step) { tags(first) == listOf("二手车零售", "车辆置换", "汽车金融") }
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
        for (content in listOf("收一台二手卡罗拉", "本店新到宝马3系", "上门评估", "高价收车")) postToCircle(serverRule.server, content)
        val card = open<DealerCardActivity>("carDealerCard")
        waitFor(step) { text(card, R.id.tv_dealer_name) == "138****0021" }
        assertEquals("我的名片", card.titleBar.title)
        assertEquals("同行服务（4）", text(card, R.id.tv_peer_service_title))
        // three show; 查看更多 opens his circle
        val more = card.findViewById<View>(R.id.ll_peer_service_more)!!
        assertEquals(listOf("查看更多"), texts(more))
        touch(more)
        started(com.ralrevel.kotlin.modules.peer_circle.PeerCircleListActivity::class.java)
    }
}
