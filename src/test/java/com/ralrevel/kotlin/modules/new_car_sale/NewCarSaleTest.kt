package com.ralrevel.kotlin.modules.new_car_sale

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.ralrevel.kotlin.modules.auth.certify
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.branerio.library.RefreshLayout
import com.chenenyu.router.Router
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.kotlin.modules.cars.PostCarActivity
import com.ralrevel.kotlin.modules.cars.PostCarSuccessActivity
import com.ralrevel.kotlin.modules.cars.PostNewCarFragment
import com.ralrevel.kotlin.modules.cars.fillNewCar
import com.ralrevel.kotlin.data.NewCarSaleItem
import com.ralrevel.price.data.City
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.price.R
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.price.activity.logInAs
import com.ralrevel.kotlin.modules.job_log.EditJobLogActivity
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.stubserver.started
import com.ralrevel.stubserver.texts
import com.ralrevel.kotlin.help.OnlineInfoHelp
import org.robolectric.shadows.ShadowToast
import com.ralrevel.kotlin.modules.custom_tools.catalogue
import com.ralrevel.kotlin.modules.custom_tools.catalogueRows
import com.ralrevel.price.activity.MainActivity
import com.tencent.imsdk.TIMManager
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.open
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** New cars on sale: the list of the cars on sale, a car's detail (another dealer's, or its owner's, who takes it off sale), and his price edit. */
@RunWith(HostRunner::class)
class NewCarSaleTest {

    @get:Rule
    val serverRule = ServerRule()

    @Suppress("UNCHECKED_CAST")
    private val cars get() = serverRule.server.store["newcar.cars"] as MutableMap<String, MutableMap<String, Any>>

    private fun car(id: String, title: String, status: String, mine: Boolean = false) {
        cars[id] = mutableMapOf("car_id" to id, "title" to title, "status" to status, "tel" to if (mine) "13800000001" else "13800000009", "wholesale_price" to "15.2", "car_pic" to "http://127.0.0.1/p/$id.jpg",
            "guiding_price" to "18.69", "balance" to "-3.49", "publish_time" to "2026-12-01", "color_info" to "白", "location_info" to "上海")
    }

    @Test
    fun listShowsTheCarsOnSaleAndOpensADetail() {
        car("31", "2024款 迈腾 330TSI", "10")
        car("32", "2024款 雅阁 260TURBO", "20")
        car("33", "2024款 卡罗拉 1.5L", "10")
        val intent = Router.build("newCarList").getIntent(RuntimeEnvironment.getApplication())!!
        val activity = Robolectric.buildActivity(NewCarSaleActivity::class.java, intent).setup().get()
        val list = { activity.findViewById<RefreshLayout>(R.id.refresh_layout)?.list }
        waitFor(Duration.ofMillis(100)) { list()?.size == 2 }
        assertEquals(listOf("33", "31"), list()!!.map { (it as NewCarSaleItem).car_id })
        val rows = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!.recyclerView
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        rows.getChildAt(0).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(NewCarSaleDetailActivity::class.java.name, next.component!!.className)
        assertEquals("33", next.getStringExtra("car_id"))
    }

    /** As the dealer of this phone: the 帕萨特 280TSI posted from the post screen's new-car page, in and for the city. */
    private fun post(tel: String, city: City) {
        val app = RuntimeEnvironment.getApplication()
        SharedUtil.putString(app, "username", tel)
        certify()
        val activity = Robolectric.buildActivity(PostCarActivity::class.java, Router.build("release_car").getIntent(app)!!.putExtra("tab", "1")).setup().get()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<PostNewCarFragment>().single().requireView()
        fillNewCar(activity, page, city)
        page.findViewById<EditText>(R.id.et_wholesale_price)!!.setText("17.2")
        page.findViewById<View>(R.id.tv_post)!!.performClick()
        waitFor { activity.isFinishing }
    }

    @Test
    fun anotherDealersCarOpensWithItsCityAndTheOwnerBarOnlyForItsOwner() {
        post("13800000001", City(1, "北京", 1, "北京"))
        post("13800000002", City(1101, "杭州", 11, "浙江"))
        val activity = open<NewCarSaleActivity>("newCarList")
        val refresh = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor(Duration.ofMillis(100)) { refresh.list.size == 2 }
        refresh.recyclerView.apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        // newest first: the asker's own car (杭州), then the other dealer's (北京)
        for ((row, shown) in listOf(1 to listOf("北京", View.VISIBLE, View.GONE), 0 to listOf("杭州", View.GONE, View.VISIBLE))) {
            refresh.recyclerView.getChildAt(row).performClick()
            val detail = Robolectric.buildActivity(NewCarSaleDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            waitFor(Duration.ofMillis(100)) { detail.findViewById<TextView>(R.id.tv_title)!!.text.toString() == "2020款 280TSI 商务版" }
            assertEquals(shown, listOf(detail.findViewById<TextView>(R.id.tv_location)!!.text.toString(),
                    detail.findViewById<View>(R.id.ll_bottom)!!.visibility, detail.findViewById<View>(R.id.ll_down_share)!!.visibility))
            // the shown bar's first button (电话 / 下架) is on the screen with a height a finger can tap
            waitFor(Duration.ofMillis(100)) { detail.findViewById<View>(if (row == 1) R.id.ll_tel else R.id.ll_down_car)!!.run { isShown && height > 0 } }
        }
    }

    /** 新车大厅 from the tool catalogue, a car touched: its 配置 shows eight of its model's highlights, 展开所有 all nine. */
    @Test
    fun aCarsPageShowsItsModelsHighlights() {
        startAgreed()
        logInAs(serverRule.server, "13800000003")
        post("13800000003", City(1, "北京", 1, "北京"))
        val tools = catalogue(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        touch(catalogueRows(tools).single { texts(it).contains("新车大厅") })
        val list = Robolectric.buildActivity(NewCarSaleActivity::class.java, shadowOf(tools).nextStartedActivity).setup().get()
        val refresh = list.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor(Duration.ofMillis(100)) { refresh.recyclerView.childCount == 1 }
        touch(refresh.recyclerView.getChildAt(0).findViewById(R.id.tv_title)!!)
        val detail = Robolectric.buildActivity(NewCarSaleDetailActivity::class.java, started(NewCarSaleDetailActivity::class.java)).setup().get()
        val grid = detail.findViewById<GridView>(R.id.gv_high_lights)!!
        val all = listOf("LED大灯", "倒车影像", "定速巡航", "无钥匙进入", "一键启动", "自动空调", "GPS导航", "全景天窗", "座椅加热")
        fun shown() = (0 until grid.childCount).flatMap { texts(grid.getChildAt(it)) }
        waitFor(Duration.ofMillis(100)) { shown() == all.take(8) }
        val more = detail.findViewById<View>(R.id.ll_config)!!
        assertEquals(listOf("展开所有"), texts(more))
        waitFor(Duration.ofMillis(100)) { runCatching { touch(more) }; grid.adapter.count == all.size } // touched again should the guard drop it
        waitFor(Duration.ofMillis(100)) { shown() == all }
        assertEquals(listOf("收起"), texts(more))
    }

    @Test
    fun theFreightIsEstimatedFromTheCarsCityToTheCityPicked() {
        post("13800000001", City(1, "北京", 1, "北京"))
        val intent = Router.build("newCarDetail").getIntent(RuntimeEnvironment.getApplication())!!.putExtra("car_id", "1")
        val detail = Robolectric.buildActivity(NewCarSaleDetailActivity::class.java, intent).setup().get()
        val fee = detail.findViewById<TextView>(R.id.tv_fee)!!
        // no city picked yet, then two
        waitFor(Duration.ofMillis(100)) { fee.text.toString() == "暂无运费预估" }
        for ((city, shown) in listOf(City(2, "上海", 2, "上海") to "预估运费1600元", City(1101, "杭州", 11, "浙江") to "预估运费1690元")) {
            detail.findViewById<View>(R.id.tv_to)!!.performClick()
            shadowOf(detail).receiveResult(shadowOf(detail).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra(CityHelp.CITY_KEY, city))
            waitFor(Duration.ofMillis(100)) { fee.text.toString() == shown }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
        assertEquals("北京" to "杭州", detail.findViewById<TextView>(R.id.tv_from)!!.text.toString() to detail.findViewById<TextView>(R.id.tv_to)!!.text.toString())
    }

    /** The owner of the cars of car(mine = true) logged in, on a start past the privacy statement (the detail signs him in to IM). */
    private fun ownerLoggedIn() {
        startAgreed()
        SharedUtil.putString(RuntimeEnvironment.getApplication(), "userid", "u1")
        SharedUtil.putString(RuntimeEnvironment.getApplication(), "username", "13800000001")
    }

    @After
    fun logout() = TIMManager.getInstance().logout(null)

    @Test
    fun theOwnerTakesHisCarOffSale() {
        ownerLoggedIn()
        car("41", "2024款 宝马3系 325Li", "10", mine = true)
        val intent = Router.build("newCarDetail").getIntent(RuntimeEnvironment.getApplication())!!.putExtra("car_id", "41")
        val activity = Robolectric.buildActivity(NewCarSaleDetailActivity::class.java, intent).setup().get()
        waitFor(Duration.ofMillis(100)) { activity.findViewById<TextView>(R.id.tv_title)!!.text.toString() == "2024款 宝马3系 325Li" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_down_share)!!.visibility)
        activity.findViewById<View>(R.id.ll_down_car)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure)!!.performClick()
        waitFor(Duration.ofMillis(100)) { cars["41"]!!["status"] == "20" }
        waitFor(Duration.ofMillis(100)) { activity.findViewById<View>(R.id.ll_finish_btn)!!.visibility == View.VISIBLE }
    }

    @Test
    fun theOwnerEditsHisCarsPrice() {
        ownerLoggedIn()
        certify()
        car("51", "2024款 帕萨特 280TSI", "10", mine = true)
        cars["51"]!! += mapOf("model_id" to "50101", "model_name" to "2020款 280TSI 商务版", "general_color" to "白", "interior_color" to "1",
            "interior_color_name" to "黑", "city_id" to "11", "sale_locations" to listOf(mapOf("prov_id" to 0, "city_id" to 0)))
        val intent = Router.build("newCarDetail").getIntent(RuntimeEnvironment.getApplication())!!.putExtra("car_id", "51")
        val activity = Robolectric.buildActivity(NewCarSaleDetailActivity::class.java, intent).setup().get()
        waitFor(Duration.ofMillis(100)) { activity.findViewById<TextView>(R.id.tv_title)!!.text.toString() == "2024款 帕萨特 280TSI" }
        activity.findViewById<View>(R.id.ll_edit)!!.performClick()
        waitFor(Duration.ofMillis(100)) { shadowOf(activity).peekNextStartedActivity() != null }
        val post = Robolectric.buildActivity(PostCarActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val form = post.supportFragmentManager.fragments.first { it is PostNewCarFragment }.requireView()
        val price = form.findViewById<EditText>(R.id.et_wholesale_price)!!
        assertEquals("15.2", price.text.toString())
        price.setText("14.8")
        form.findViewById<View>(R.id.tv_post)!!.performClick()
        waitFor(Duration.ofMillis(100)) { cars["51"]!!["wholesale_price"] == "14.8" }
        waitFor(Duration.ofMillis(100)) { shadowOf(post).peekNextStartedActivity()?.component?.className == PostCarSuccessActivity::class.java.name }
    }

    /** Another dealer's (13800000002) new car, its page opened from the list by 13800000001. */
    private fun anotherDealersNewCar(): NewCarSaleDetailActivity {
        startAgreed()
        logInAs(serverRule.server, "13800000002")
        post("13800000002", City(1101, "杭州", 11, "浙江"))
        logInAs(serverRule.server, "13800000001")
        waitFor { OnlineInfoHelp.getOnLineInfo().onOff.isCarViewer } // the start's own request for the switches
        val list = open<NewCarSaleActivity>("newCarList")
        val refresh = list.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor(Duration.ofMillis(100)) { refresh.recyclerView.childCount == 1 }
        touch(refresh.recyclerView.getChildAt(0).findViewById(R.id.tv_title)!!)
        val detail = Robolectric.buildActivity(NewCarSaleDetailActivity::class.java, started(NewCarSaleDetailActivity::class.java)).setup().get()
        waitFor(Duration.ofMillis(100)) { detail.findViewById<TextView>(R.id.tv_title)!!.text.toString() == "2020款 280TSI 商务版" }
        return detail
    }

    /** Another dealer's new car: 添加业务日志 opens the log editor with the car's model and its dealer's phone. */
    @Test
    fun aJobLogIsStartedFromAnotherDealersNewCar() {
        val detail = anotherDealersNewCar()
        touch(detail.findViewById(R.id.add_job_log)!!)
        val editor = Robolectric.buildActivity(EditJobLogActivity::class.java, started(EditJobLogActivity::class.java)).setup().get()
        assertEquals(listOf("2020款 280TSI 商务版", "13800000002"), listOf(editor.findViewById<TextView>(R.id.tv_model)!!.text.toString(), editor.findViewById<EditText>(R.id.et_phone)!!.text.toString()))
    }

    /** Another dealer's new car: the popup shown a while after its page opens asks its owner to call (让车主联系我), a clue of the owner's. */
    @Test
    fun theVisitorPopupOfANewCarAsksItsOwnerToCall() {
        anotherDealersNewCar()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertEquals(listOf("取消", "让车主联系我"), texts(popup))
        touch(popup.findViewById(R.id.tv_accept)!!)
        waitFor(Duration.ofMillis(100)) { ShadowToast.getTextOfLatestToast() == "已通知车主，请留意来电" }
        @Suppress("UNCHECKED_CAST")
        val clue = (serverRule.server.store["carsource.carViewers"] as List<Map<String, Any>>).single()
        assertEquals(listOf("13800000002", "13800000001", "3"), listOf(clue["tel"], clue["viewer_tel"], clue["type"]))
    }
}
