package com.ralrevel.kotlin.modules.custom_tools

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.ralrevel.kotlin.modules.pricetool.touch
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import androidx.recyclerview.widget.RecyclerView
import com.chenenyu.router.Router
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.ralrevel.kotlin.modules.user.PrivacyConstants
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.price.data.home.HomeInfo
import com.ralrevel.price.R
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.open
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.ralrevel.kotlin.modules.cars.NewCarListActivity
import com.ralrevel.kotlin.modules.dealer.circle_helper.CircleHelperActivity
import com.ralrevel.kotlin.modules.dealer.poster.PosterTemplateActivity
import com.ralrevel.kotlin.modules.mix_plate.TemplateListActivity
import com.ralrevel.kotlin.modules.peer_circle.FindPeerListActivity
import com.ralrevel.kotlin.modules.personal_car.PersonalCarActivity
import com.ralrevel.kotlin.modules.seek_car.SeekCarListActivity
import com.ralrevel.kotlin.modules.selfsupport.list.SelfSupportActivity
import com.ralrevel.kotlin.modules.store.DirectStoreListActivity
import com.ralrevel.kotlin.modules.synccar.SyncCarActivity
import com.ralrevel.stubserver.texts
import com.ralrevel.stubserver.touchedUntil
import com.ralrevel.kotlin.modules.accident.AccidentActivity
import com.ralrevel.kotlin.modules.authentication.AuthenticationQueryActivity
import com.ralrevel.kotlin.modules.car_info.CarInfoQueryActivity
import com.ralrevel.kotlin.modules.clue.ClueListActivity
import com.ralrevel.kotlin.modules.credit.CreditAddressActivity
import com.ralrevel.kotlin.modules.discover_business.DiscoverBusinessActivity
import com.ralrevel.kotlin.modules.dishonest.DishonestQueryActivity
import com.ralrevel.kotlin.modules.mortgage.MortgageQueryActivity
import com.ralrevel.kotlin.modules.personal_info_query.PersonalInfoQueryActivity
import com.ralrevel.kotlin.modules.phone_info.PhoneInfoQueryActivity
import com.ralrevel.kotlin.modules.taobao.TaoBaoQueryActivity
import com.ralrevel.kotlin.modules.vehicle_situation.SituationQueryActivity

/** 全部工具 touched on [home]'s tools, its first-use guide passed: the catalogue screen. */
internal fun catalogue(home: MainActivity): CustomToolsActivity {
    val grid = home.findViewById<RecyclerView>(R.id.gv_tool)!!
    // found anew and touched again should a later load of the home lay its tools out anew
    val opened = touchedUntil(CustomToolsActivity::class.java) { (0 until grid.childCount).map(grid::getChildAt).firstOrNull { texts(it).contains("全部工具") } }
    return Robolectric.buildActivity(CustomToolsActivity::class.java, opened).setup().get().also { passGuide(it) }
}

/** The cells of the tool catalogue (全部工具) as the screen lays them out, once the server's catalogue is in. */
internal fun catalogueRows(tools: CustomToolsActivity): List<View> {
    val all = tools.findViewById<RecyclerView>(R.id.rv_all_tools)!!
    waitFor { all.adapter?.itemCount ?: 0 > 1 && all.childCount == all.adapter!!.itemCount }
    return (1 until all.childCount).map(all::getChildAt)
}

/** The first-use guide over the page, passed by taps: 翻页 to its last page, then 关闭引导. */
internal fun passGuide(tools: CustomToolsActivity) {
    val guide = tools.findViewById<ViewGroup>(android.R.id.content)!!.let { c -> (0 until c.childCount).map(c::getChildAt) }.filterIsInstance<ViewPager>().single()
    fun draw() = tools.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    // the button of the page that has come to rest in the window, if it shows there
    fun atRest(id: Int): View? = runCatching { (0 until guide.childCount).map(guide::getChildAt).single { it.left == guide.scrollX }.findViewById<View>(id)!! }.getOrNull()
        ?.takeIf { v -> val at = IntArray(2).also(v::getLocationInWindow); v.isShown && v.width > 0 && at[0] >= 0 && at[0] + v.width <= v.rootView.width }
    // a user turns the pages (翻页) until 关闭引导 shows, then closes the guide; a page turns as the frames after the tap draw it
    waitFor(Duration.ofMillis(100)) {
        draw()
        atRest(R.id.v_conduct_right)?.let { touch(it) }
            ?: atRest(R.id.v_conduct_left)?.let { touch(it); repeat(2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); draw() } }
        guide.parent == null
    }
}

/** Custom tools: in edit mode my tools are shown and a tool of the full list is added to mine, and "完成" saves my tools in order. */
@RunWith(HostRunner::class)
class CustomToolsActivityTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun anAddedToolIsSavedWithMine() {
        val store = serverRule.server.store
        store["tools"] = (1..4).map { mutableMapOf<String, Any>("id" to "$it", "text" to "工具$it", "url" to "tool$it", "enabled" to true) }
        store["tools.mine"] = mutableListOf("1", "2", "3")
        val app = RuntimeEnvironment.getApplication()
        SharedUtil.putString(app, "userid", "u1")

        val activity = Robolectric.buildActivity(CustomToolsActivity::class.java, Router.build("customTools").getIntent(app)).setup().get()
        val all = activity.findViewById<RecyclerView>(R.id.rv_all_tools)!!
        waitFor { all.adapter != null }
        activity.findViewById<View>(R.id.tv_edit)!!.performClick()
        val mine = activity.findViewById<RecyclerView>(R.id.rv_custom_tools)!!
        waitFor { mine.childCount == 3 && activity.findViewById<View>(R.id.nest_sv)!!.height > 0 }

        val adapter = all.adapter!!
        // the full list: its group title, then tools 1 to 4
        val row = adapter.createViewHolder(all, adapter.getItemViewType(4)).also { adapter.bindViewHolder(it, 4) }
        row.itemView.performClick()
        activity.findViewById<View>(R.id.mTabTitleBarRightButtonID)!!.performClick()
        waitFor { (store["tools.mineOf"] as Map<*, *>)[""] == listOf("1", "2", "3", "4") }
    }

    @Test
    fun aToolSavedInCustomToolsShowsOnHome() {
        val app = RuntimeEnvironment.getApplication()
        PrivacyConstants.setNeedShowPrivacy(app)
        SharedUtil.putString(app, "userid", "u1")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        // custom tools covers home, which stops until the user comes back
        home.pause().stop()
        val tools = open<CustomToolsActivity>("customTools")
        val all = tools.findViewById<RecyclerView>(R.id.rv_all_tools)!!
        waitFor { all.adapter != null }
        tools.findViewById<View>(R.id.tv_edit)!!.performClick()
        // the catalogue's heading, then the app's tools: 发布报价 is not among mine yet
        val adapter = all.adapter!!
        adapter.createViewHolder(all, adapter.getItemViewType(2)).also { adapter.bindViewHolder(it, 2) }.itemView.performClick()
        tools.findViewById<View>(R.id.mTabTitleBarRightButtonID)!!.performClick()
        waitFor { tools.findViewById<View>(R.id.ll_my_tool)!!.isShown }
        home.restart().resume()
        val grid = home.get().findViewById<RecyclerView>(R.id.gv_tool)!!
        waitFor { (grid.adapter as RBAdapter<*>).data.map { (it as HomeInfo.ToolsBtnBean).text }.contains("发布报价") }
        home.pause().stop().destroy()
    }

    /** [tel] logged in on a plain start: the home's 全部工具, past its guide. */
    private fun loggedInCatalogue(tel: String): CustomToolsActivity {
        startAgreed()
        logInAs(serverRule.server, tel)
        return catalogue(Robolectric.buildActivity(MainActivity::class.java).setup().get())
    }

    /** 全部工具, touched on the home: each tool of its catalogue, touched where the screen lays it out, opens its screen. */
    @Test
    fun theCatalogueOpensEachTool() {
        val tools = loggedInCatalogue("13800000073")
        val rows = catalogueRows(tools)
        for ((word, screen) in listOf("赚个人车" to PersonalCarActivity::class.java, "悬赏求购" to SeekCarListActivity::class.java,
                "新车大厅" to NewCarListActivity::class.java, "直营门店" to DirectStoreListActivity::class.java, "自营品质" to SelfSupportActivity::class.java,
                "同步代理人车源" to SyncCarActivity::class.java, "海报" to PosterTemplateActivity::class.java, "晒出神车" to CircleHelperActivity::class.java,
                "寻找同行" to FindPeerListActivity::class.java, "套牌车查询" to TemplateListActivity::class.java,
                "综合车况查询" to SituationQueryActivity::class.java, "事故车查询" to AccidentActivity::class.java,
                "抵押状态核验" to MortgageQueryActivity::class.java, "淘宝数据" to TaoBaoQueryActivity::class.java,
                "个人信息查询" to PhoneInfoQueryActivity::class.java, "被执行人查询" to DishonestQueryActivity::class.java,
                "车辆信息查询" to CarInfoQueryActivity::class.java, "伽马反欺诈" to PersonalInfoQueryActivity::class.java,
                "实名验证" to AuthenticationQueryActivity::class.java, "征信地图" to CreditAddressActivity::class.java,
                "发现商机" to DiscoverBusinessActivity::class.java, "悬赏车辆" to ClueListActivity::class.java)) {
            touch(rows.single { texts(it).contains(word) })
            val next = shadowOf(tools).nextStartedActivity
            assertEquals(word, screen.name, next?.component?.className)
            val opened = Robolectric.buildActivity(screen, next).setup().get()
            assertEquals(word, false, opened.isFinishing)
            // the screens no other start names show rows the server holds: a business type, a rewarded car's plate
            mapOf("发现商机" to "直营门店", "悬赏车辆" to "京N5A2C8")[word]?.let { row -> waitFor(Duration.ofMillis(100)) { texts(opened.window.decorView).contains(row) } }
        }
    }

    /** 淘宝数据's 《用户协议》 and 实名验证's 《查询服务协议》, 《授权书》 and 查看样例报告 open the pages named by their query. */
    @Test
    fun theQueriesAgreementsAndSampleReportOpenTheirPages() {
        val tools = loggedInCatalogue("13800000075")
        waitFor { com.ralrevel.kotlin.help.OnlineInfoHelp.getAgreementUrl("").startsWith(serverRule.server.url()) } // this start's online params in
        val screens = mutableMapOf<String, android.app.Activity>()
        for ((word, link, title) in listOf(Triple("淘宝数据", R.id.tv_agreement, "淘宝查询 用户协议"), Triple("实名验证", R.id.tv_agreement, "实名验证 查询服务协议"),
                Triple("实名验证", R.id.tv_agreement2, "实名验证 授权书"), Triple("实名验证", R.id.tv_example, "实名验证 示例报告"))) {
            val query = screens.getOrPut(word) {
                touch(catalogueRows(tools).single { texts(it).contains(word) })
                val next = shadowOf(tools).nextStartedActivity
                Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java), next).setup().get()
            }
            val page = touchedUntil(com.ralrevel.price.activity.SimpleWebViewActivity::class.java) { query.findViewById(link) }.getStringExtra("url")!!
            assertTrue(page, java.net.URL(page).readText().contains("<h3>$title</h3>"))
        }
    }

    /** The query agreement over 综合车况查询, ticked and agreed by touches, is gone and stays gone; closed over 事故车查询, it closes the screen. */
    @Test
    fun theQueryAgreementIsAgreedOrClosedByTouches() {
        val tools = loggedInCatalogue("13800000074")
        val rows = catalogueRows(tools)
        fun query(word: String): androidx.fragment.app.FragmentActivity {
            touch(rows.single { texts(it).contains(word) })
            val next = shadowOf(tools).nextStartedActivity
            return Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(androidx.fragment.app.FragmentActivity::class.java), next).setup().get()
        }
        fun agreement(screen: androidx.fragment.app.FragmentActivity): View {
            var dialog: androidx.fragment.app.DialogFragment? = null
            waitFor { dialog = screen.supportFragmentManager.findFragmentByTag("ProtocolAgreeDialog") as androidx.fragment.app.DialogFragment?; dialog?.dialog?.isShowing == true }
            return dialog!!.requireView()
        }
        val situation = query("综合车况查询")
        val shown = agreement(situation)
        assertEquals(listOf("使用本服务表明您已同意\n《用户协议》", "不再提示", "同意"), texts(shown))
        touch(shown.findViewById(R.id.cb)!!)
        touch(shown.findViewById(R.id.tv_confirm)!!)
        waitFor { situation.supportFragmentManager.findFragmentByTag("ProtocolAgreeDialog") == null }
        assertEquals(false, situation.isFinishing)
        assertEquals(null, query("综合车况查询").supportFragmentManager.findFragmentByTag("ProtocolAgreeDialog")) // ticked: not asked again
        val accident = query("事故车查询")
        touch(agreement(accident).findViewById(R.id.iv_close)!!)
        assertEquals(true, accident.isFinishing)
    }

    @Test
    fun aToolOneUserAddsIsNotAnothersTool() {
        startAgreed()
        fun myTools(tel: String): CustomToolsActivity {
            logInAs(serverRule.server, tel)
            val tools = open<CustomToolsActivity>("customTools")
            waitFor { tools.findViewById<RecyclerView>(R.id.rv_custom_tools)!!.adapter != null }
            return tools
        }
        val count = { tools: CustomToolsActivity -> tools.findViewById<RecyclerView>(R.id.rv_custom_tools)!!.adapter!!.itemCount }
        val first = myTools("13800000071")
        assertEquals(5, count(first))
        passGuide(first)
        touch(first.findViewById(R.id.tv_edit)!!) // 编辑, now to be seen and tapped
        val all = first.findViewById<RecyclerView>(R.id.rv_all_tools)!!.adapter!!
        all.createViewHolder(first.findViewById(R.id.rv_all_tools)!!, all.getItemViewType(2)).also { all.bindViewHolder(it, 2) }.itemView.performClick()
        first.findViewById<View>(R.id.mTabTitleBarRightButtonID)!!.performClick()
        waitFor { first.findViewById<View>(R.id.ll_my_tool)!!.isShown }
        assertEquals(6, count(first))
        assertEquals(5, count(myTools("13800000072")))
        assertEquals(6, count(myTools("13800000071")))
    }
}
