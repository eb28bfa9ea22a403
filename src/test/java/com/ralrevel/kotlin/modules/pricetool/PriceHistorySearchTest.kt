package com.ralrevel.kotlin.modules.pricetool

import com.ralrevel.stubserver.HostRunner
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.price.data.AssessRecordInfo
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.ralrevel.stubserver.waitFor
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.modules.user.PrivacyConstants
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.MakePriceActivity
import com.ralrevel.price.data.City
import com.ralrevel.price.data.ModelInfo
import com.ralrevel.price.data.BrandInfo
import com.ralrevel.price.data.SeriesInfo
import com.ralrevel.price.activity.CarSelectorActivity
import android.widget.ListView
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowToast
import androidx.recyclerview.widget.RecyclerView
import android.widget.CheckBox
import com.chenenyu.router.Router
import com.ralrevel.kotlin.modules.car_model.VinDivisionResultActivity
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.modules.pay.ChannelQueryActivity
import com.ralrevel.kotlin.modules.pay.PayPremiumDialogFragment
import androidx.fragment.app.DialogFragment
import com.ralrevel.stubserver.started
import com.ralrevel.kotlin.modules.pay.GoldRechargeActivity
import com.ralrevel.price.activity.LoginActivity
import com.ralrevel.price.activity.logIn
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.stubserver.QueryPaths
import com.ralrevel.stubserver.open
import com.ralrevel.stubserver.texts
import com.ralrevel.kotlin.modules.cars.passatCar
import com.ralrevel.kotlin.modules.cars.postUsedCar
import com.ralrevel.stubserver.settled

/**
 * The price tool tab: a free valuation of the picked model, city, date and mileage opens its report; and the price
 * history search: the typed model name is looked up among the user's valuations of the chosen type.
 */
@RunWith(HostRunner::class)
class PriceHistorySearchTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun typedNameFindsTheValuations() {
        @Suppress("UNCHECKED_CAST")
        val history = serverRule.server.store["price.history"] as MutableList<Map<String, Any>>
        for ((id, name, type) in listOf(Triple("1", "帕萨特", "eval_price"), Triple("2", "迈腾", "eval_price"), Triple("3", "帕萨特", "precise_price"))) {
            history.add(mapOf("report_id" to id, "report_type" to type, "brand_name" to "大众", "series_name" to name, "model_name" to "2020款 $name",
                "reg_year" to "2020", "reg_month" to "6", "mile_age" to "3", "eval_price" to "12.50"))
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), PriceHistorySearchActivity::class.java).putExtra("tabPosition", 0)
        val activity = Robolectric.buildActivity(PriceHistorySearchActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        activity.findViewById<EditText>(R.id.et_search)!!.setText("帕萨特")
        waitFor(Duration.ofMillis(100)) { list.list?.isNotEmpty() == true }
        assertEquals(listOf("1"), list.list.map { (it as AssessRecordInfo).report_id })

        activity.findViewById<EditText>(R.id.et_search)!!.setText("宝马")
        waitFor(Duration.ofMillis(100)) { list.list?.isEmpty() == true }
    }

    /** The car selector the tool's model row opens: brand, series, then a model of the list the server gives. */
    private fun pickModel(main: MainActivity, tool: View, vararg names: String) {
        touch(tool.findViewById<View>(R.id.lin_model)!!)
        val selectorIntent = shadowOf(main).nextStartedActivity
        val selector = Robolectric.buildActivity(CarSelectorActivity::class.java, selectorIntent).setup().get()
        for ((list, name) in listOf(R.id.carBrandList, R.id.carSerieslist, R.id.carModelList).zip(names)) {
            val view = selector.findViewById<ListView>(list)!!
            var at = -1
            waitFor(Duration.ofMillis(100)) { at = (0 until (view.adapter?.count ?: 0)).firstOrNull { view.adapter.getItem(it).let { i ->
                (i as? BrandInfo)?.name == name || (i as? SeriesInfo)?.name == name || (i as? ModelInfo)?.simpleName == name } } ?: -1; at >= 0 }
            view.performItemClick(null, at, at.toLong())
        }
        shadowOf(main).receiveResult(selectorIntent, Activity.RESULT_OK, shadowOf(selector).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The app started (privacy agreed), its home screen open and [tel] logged in from the login screen. */
    private fun startLoggedIn(tel: String): MainActivity {
        startAgreed()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        logIn(serverRule.server, Robolectric.buildActivity(LoginActivity::class.java).setup().get(), tel)
        return main
    }

    /** 精准定价 (tab 1) of the home's price tool: the whole sheet, filled in by touches, makes its order; payment's page opened for it. */
    private fun precisePricing(main: MainActivity): Intent {
        val app = RuntimeEnvironment.getApplication()
        main.findViewById<View>(R.id.fr_price_tool)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val tool = main.supportFragmentManager.findFragmentByTag("tab2")!!.requireView()
        touch(tool.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.view)
        pickModel(main, tool, "奥迪", "奥迪A4L", "40 TFSI 时尚型")
        for ((id, extra) in listOf(R.id.lin_city to Intent().putExtra(CityHelp.CITY_KEY, City(1, "北京", 1, "北京")), R.id.lin_reg_date to Intent().putExtra("date", "2020-06"))) {
            touch(tool.findViewById<View>(id)!!)
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK, extra)
        }
        tool.findViewById<EditText>(R.id.tv_mile)!!.setText("3")
        touch(tool.findViewById<View>(R.id.tv_make_price)!!)
        assertEquals("请选择车身颜色", ShadowToast.getTextOfLatestToast()) // the sheet's condition first
        for (row in listOf(R.id.lin_color, R.id.lin_buy_times, R.id.work_layout, R.id.trim_layout, R.id.paint_layout)) {
            touch(tool.findViewById<View>(row)!!)
            val popup = shadowOf(app).latestPopupWindow.contentView
            val grid = popup.findViewById<android.widget.GridView>(R.id.gv_pop)
            (grid?.adapter?.getView(1, null, grid)?.findViewById(R.id.txt) ?: (popup as android.view.ViewGroup).getChildAt(2)).performClick()
        }
        assertEquals(listOf("黑色", "1次", "良", "良", "良"), listOf(R.id.tv_color, R.id.tv_buy_times, R.id.tv_work, R.id.tv_trim, R.id.tv_paint).map { tool.findViewById<TextView>(it)!!.text.toString() })
        touch(tool.findViewById<View>(R.id.ll_car_type)!!) // 使用性质: the server's use types offered, one picked
        var uses: android.view.ViewGroup? = null
        waitFor { uses = shadowOf(app).latestPopupWindow?.contentView as? android.view.ViewGroup; uses?.let { texts(it).firstOrNull() } == "使用性质" }
        uses!!.getChildAt(2).performClick()
        assertEquals("营运", tool.findViewById<TextView>(R.id.tv_car_type)!!.text.toString())
        touch(tool.findViewById<CheckBox>(R.id.checkbox)!!)
        touch(tool.findViewById<View>(R.id.tv_make_price)!!)
        var pay: Intent? = null
        waitFor(Duration.ofMillis(100)) { pay = shadowOf(main).nextStartedActivity; pay?.component?.className == OrderSureActivity::class.java.name }
        return pay!!
    }

    /** 精准定价 (tab 1): the whole sheet makes its order, paid with coins recharged for it, which opens the report; the pricing records hold it. */
    @Test
    fun precisePricingIsOrderedPaidWithCoinsAndOpensItsReport() {
        val app = RuntimeEnvironment.getApplication()
        val main = startLoggedIn("13800000014")
        val pay = precisePricing(main)
        val sure = Robolectric.buildActivity(OrderSureActivity::class.java, pay).setup().get()
        waitFor { sure.model.orderInfo.value != null }
        assertEquals(listOf("￥19", "精准定价", "奥迪A4L 2020款 40 TFSI 时尚型"), listOf(R.id.tv_price, R.id.tv_order_title, R.id.tv_order_subtitle)
            .map { sure.findViewById<TextView>(it)!!.text.toString() })
        fun payWithCoins(sure: OrderSureActivity) {
            sure.findViewById<View>(R.id.v_gold_hot)!!.performClick()
            sure.findViewById<View>(R.id.tv_pay)!!.performClick()
        }
        payWithCoins(sure)
        var recharge: Intent? = null // no coins yet: on to recharge what it costs, with Alipay (paid by the test's own call)
        waitFor(Duration.ofMillis(100)) { recharge = shadowOf(sure).nextStartedActivity; recharge?.component?.className == GoldRechargeActivity::class.java.name }
        val coins = Robolectric.buildActivity(GoldRechargeActivity::class.java, recharge).setup().get()
        waitFor { coins.findViewById<android.widget.GridView>(R.id.gv_vindition)!!.adapter != null }
        coins.findViewById<CheckBox>(R.id.ck_alipay)!!.isChecked = true
        coins.findViewById<CheckBox>(R.id.cb_agreement)!!.isChecked = true
        coins.findViewById<TextView>(R.id.text_submit)!!.performClick()
        waitFor { serverRule.server.store["orders"] != null }
        @Suppress("UNCHECKED_CAST")
        (serverRule.server.store["orders"] as List<MutableMap<String, Any>>).single()["trade_state"] = "SUCCESS"

        val records = open<Activity>("pricingRecord") // the order, unpaid, opens its payment again
        val rows = records.findViewById<RefreshLayout>(R.id.rl_refresh)!!
        waitFor { rows.list.size == 1 }
        (rows.adapter as com.peldevia.adapterlibrary.adapter.ListViewAdapter<*>).getView(0, null, rows.listView).performClick()
        val again = shadowOf(app).nextStartedActivity
        val paying = Robolectric.buildActivity(OrderSureActivity::class.java, again).setup().get()
        waitFor { paying.model.orderInfo.value != null }
        payWithCoins(paying)
        waitFor(Duration.ofMillis(100)) { paying.isFinishing } // the success shown a moment, then back with the result
        shadowOf(records).receiveResult(again, Activity.RESULT_OK, shadowOf(paying).resultIntent)
        val report = shadowOf(app).nextStartedActivity
        assertEquals(listOf(MakePriceActivity::class.java.name, pay.getStringExtra("order_id")), listOf(report.component!!.className, again.getStringExtra("order_id")))
        val priced = Robolectric.buildActivity(MakePriceActivity::class.java, report).setup().get()
        waitFor(Duration.ofMillis(100)) { priced.findViewById<TextView>(R.id.price1)?.text?.isNotEmpty() == true }
        fun row(id: Int) = texts(priced.findViewById<View>(id)!!.parent as View) // each value beside its label
        assertEquals(listOf(listOf("外观状况", "良，估价不变"), listOf("内饰状况", "良，估价不变"), listOf("工况状况", "良，估价不变"), listOf("新车价格", "指导价30.58万"),
            listOf("行驶里程", "3万公里，估价下调6%"), listOf("过户次数", "1次，估价下调2%"), listOf("车身颜色", "黑色，估价不变"), listOf("车型热度", "热门车型，估价不变"),
            listOf("使用性质", "营运", "出租、客运、货运等以营利为目的，估价下调15%")),
            listOf(R.id.work1, R.id.work2, R.id.work3, R.id.value1, R.id.value3, R.id.value4, R.id.value5, R.id.value6).map { row(it) } + listOf(texts(priced.findViewById(R.id.ll_car_type)!!))) // the sheet sent, and what it moved
        assertEquals("上牌时间", row(R.id.value2)[0])
        assertTrue(row(R.id.value2)[1], row(R.id.value2)[1].startsWith("车龄"))
        waitFor { rows.list.size == 1 && (rows.list.single() as com.ralrevel.price.data.MakePriceOrderInfo).status == 2 } // paid, its report made
        val his = Robolectric.buildActivity(com.ralrevel.price.modules.price.PriceHistoryActivity::class.java, Router.build("price_his").getIntent(app)!!.putExtra("tab", 1)).setup().get()
        val precise = his.supportFragmentManager.fragments.filterIsInstance<com.ralrevel.price.modules.price.PriceHistoryFragment>().single { it.requireArguments().getString("type") == "precise_price" }.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!! // 估价记录's 精准定价 opens the report by its id
        waitFor { precise.list.size == 1 && precise.height > 0 } // listed beneath the order page's header
        val hisRow = precise.listView.adapter.getView(0, null, precise.listView)
        assertEquals("过户次数：1次", hisRow.findViewById<TextView>(R.id.tv_count)!!.text.toString())
        hisRow.findViewById<View>(R.id.btn_detail)!!.performClick()
        val byId = shadowOf(app).nextStartedActivity
        assertEquals(again.getStringExtra("order_id"), byId.getStringExtra("report_id"))
        val read = Robolectric.buildActivity(MakePriceActivity::class.java, byId).setup().get()
        waitFor(Duration.ofMillis(100)) { read.findViewById<TextView>(R.id.price1)?.text?.isNotEmpty() == true }
        logInAs(serverRule.server, "13800000015") // the report is refused to another dealer, by its sheet or its id, and his records hold none
        Robolectric.buildActivity(MakePriceActivity::class.java, report).setup()
        waitFor { ShadowToast.showedToast("订单未支付") }
        val refused = Robolectric.buildActivity(MakePriceActivity::class.java, byId).setup().get()
        waitFor { refused.badNetworkView != null }
        assertTrue(refused.findViewById<TextView>(R.id.price1)?.text.isNullOrEmpty())
        val none = open<Activity>("pricingRecord").findViewById<RefreshLayout>(R.id.rl_refresh)!!
        waitFor { (0 until none.childCount).any { none.getChildAt(it).let { v -> v is com.peldevia.viewlibrary.refresh.RefreshEmptyView && v.visibility == View.VISIBLE } } }
    }

    @Test
    fun freeValuationOfThePickedCarOpensItsReport() {
        val app = RuntimeEnvironment.getApplication()
        PrivacyConstants.setNeedShowPrivacy(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.fr_price_tool)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val tool = main.supportFragmentManager.findFragmentByTag("tab2")!!.requireView()
        val tabs = tool.findViewById<TabLayout>(R.id.tab_layout)!!
        tabs.getTabAt(1)!!.view.performClick(); tabs.getTabAt(0)!!.view.performClick()
        assertEquals(View.VISIBLE, tool.findViewById<View>(R.id.ll_assess)!!.visibility)
        assertEquals(View.GONE, tool.findViewById<View>(R.id.ll_make_price)!!.visibility)

        fun pick(id: Int, result: Intent) {
            tool.findViewById<View>(id)!!.performClick()
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK, result)
            shadowOf(Looper.getMainLooper()).idle()
        }
        tool.findViewById<View>(R.id.tv_assess)!!.performClick()
        assertEquals("请选择车型", ShadowToast.getTextOfLatestToast())
        // The car selector: brand, series, then a model of the list the server gives.
        pickModel(main, tool, "大众", "帕萨特", "280TSI 商务版")
        pick(R.id.lin_city, Intent().putExtra(CityHelp.CITY_KEY, City(1, "北京", 1, "北京")))
        pick(R.id.lin_reg_date, Intent().putExtra("date", "2020-06"))
        // Mileage in 万 km: the field keeps two whole digits and two decimals, and 0 is refused.
        val mile = tool.findViewById<EditText>(R.id.tv_mile)!!
        touch(mile)
        mile.setText("123.456")
        assertEquals("12", mile.text.toString())
        touch(tool.findViewById(R.id.mile_del)!!) // its clear mark, shown once a mileage is typed
        assertEquals("", mile.text.toString())
        mile.setText("0")
        tool.findViewById<View>(R.id.tv_assess)!!.performClick()
        assertEquals("行驶里程应在0～100万公里之间", ShadowToast.getTextOfLatestToast())
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.component?.className == MakePriceActivity::class.java.name })
        mile.setText("3")
        tool.findViewById<View>(R.id.tv_assess)!!.performClick()

        val report = shadowOf(main).nextStartedActivity
        assertEquals(MakePriceActivity::class.java.name, report.component!!.className)
        val sheet = JSONObject(report.getStringExtra("params")!!)
        assertEquals(listOf("5", "501", "50101", "2020-06", "3", "2"), listOf("brand", "series", "model", "reg_date", "mile", "type").map { sheet.getString(it) })
        val priced = Robolectric.buildActivity(MakePriceActivity::class.java, report).setup().get()
        waitFor(Duration.ofMillis(100)) { priced.findViewById<TextView>(R.id.et_c2b)?.text?.isNotEmpty() == true }
        assertEquals("2020款 280TSI 商务版", priced.findViewById<TextView>(R.id.tv_model_name)!!.text.toString())
    }

    /** The 帕萨特 280TSI of the car selector's 大众, as the post screen takes it. */
    private val passat = "\"brand_id\":5,$passatCar"

    /** The free report of the 帕萨特 280TSI in 北京, picked on the price tool's first tab by touches. */
    private fun freeReport(main: MainActivity): MakePriceActivity {
        touch(main.findViewById(R.id.fr_price_tool)!!)
        val tool = main.supportFragmentManager.findFragmentByTag("tab2")!!.requireView()
        pickModel(main, tool, "大众", "帕萨特", "280TSI 商务版")
        for ((id, extra) in listOf(R.id.lin_city to Intent().putExtra(CityHelp.CITY_KEY, City(1, "北京", 1, "北京")), R.id.lin_reg_date to Intent().putExtra("date", "2020-06"))) {
            touch(tool.findViewById<View>(id)!!)
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK, extra)
        }
        tool.findViewById<EditText>(R.id.tv_mile)!!.setText("3")
        touch(tool.findViewById(R.id.tv_assess)!!)
        val report = Robolectric.buildActivity(MakePriceActivity::class.java, com.ralrevel.stubserver.started(MakePriceActivity::class.java)).setup().get()
        waitFor(Duration.ofMillis(100)) { report.findViewById<TextView>(R.id.et_c2b)?.text?.isNotEmpty() == true }
        return report
    }

    /** A logged-in user's free report counts down to its sync to the circle; at the end it is synced (已同步), which opens his post made of it. */
    @Test
    fun aFreeReportIsSyncedToTheCircleWhenItsCountdownEnds() {
        val report = freeReport(startLoggedIn("13800000651"))
        val countdown = report.findViewById<TextView>(R.id.tv_sync_content)!!
        waitFor(Duration.ofMillis(100)) { countdown.isShown && countdown.text.matches(Regex("本次估值将在\\d+s后同步到小圈子")) && report.findViewById<View>(R.id.tv_cancel_sync)!!.isShown }
        val synced = report.findViewById<View>(R.id.ll_sync_done)!!
        waitFor(Duration.ofMillis(100)) { synced.isShown && !countdown.isShown }
        touch(synced)
        val post = Robolectric.buildActivity(com.ralrevel.kotlin.modules.peer_circle.PeerCircleDetailActivity::class.java,
            com.ralrevel.stubserver.started(com.ralrevel.kotlin.modules.peer_circle.PeerCircleDetailActivity::class.java)).setup().get()
        waitFor(Duration.ofMillis(100)) { post.findViewById<TextView>(R.id.tv_content)!!.text.startsWith("免费估值：帕萨特 2020款 280TSI 商务版，2020年6月上牌") }
    }

    /** 取消同步 on a free report: 仅这次不同步 stops this one alone, as the next report offers it again; 以后都不同步 stops it and the reports after. */
    @Test
    fun theSyncIsCancelledForThisReportOrFromNowOn() {
        val main = startLoggedIn("13800000652")
        for ((choice, said) in listOf(R.id.sure to "本次估值不再同步到小圈子", R.id.cancel to "以后的估值都不再同步到小圈子")) {
            val report = freeReport(main)
            // the home behind may show its own dialog (the contacts guide) meanwhile
            fun asked() = org.robolectric.shadows.ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(choice) != null }
            touch(report.findViewById(R.id.tv_cancel_sync)!!)
            touch(asked()!!.findViewById(choice)!!)
            waitFor { ShadowToast.showedToast(said) && !report.findViewById<View>(R.id.rl_sync)!!.isShown }
        }
        assertFalse(freeReport(main).findViewById<View>(R.id.rl_sync)!!.isShown)
    }

    /** 添加业务日志 on the free report of the logged-in user's picked car starts the job log from that report (origin 3). */
    @Test
    fun aFreeReportsJobLogStartsFromIt() {
        val report = freeReport(startLoggedIn("13800000643"))
        touch(report.findViewById(R.id.add_log)!!)
        val info = com.ralrevel.stubserver.started(com.ralrevel.kotlin.modules.job_log.EditJobLogActivity::class.java).getSerializableExtra("origin_info") as com.ralrevel.kotlin.data.OriginInfo
        @Suppress("UNCHECKED_CAST")
        val valued = (serverRule.server.store["price.history"] as List<Map<String, Any>>).single()
        assertEquals(listOf("3", valued["report_id"].toString(), "2020款 280TSI 商务版"), listOf(info.origin_type, info.order_no, info.model_name))
    }

    /** 查看更多 of the free report's recent deals (more than three of its series in its province) lists the cars posted of its model in its city; 查看各省价格 gives their average as its province's price. */
    @Test
    fun aFreeReportsMoreDealsAndProvincePricesShowItsModelsPostedCars() {
        val main = startLoggedIn("13800000644")
        com.ralrevel.kotlin.modules.auth.certify()
        val passat1_8 = passat.replace("50101", "50102").replace("2020款 280TSI 商务版", "2018款 1.8TSI 尊荣版")
        for ((car, price) in listOf(passat to "15.5", passat1_8 to "12.5", passat to "16.2", passat to "16.8"))
            postUsedCar(Router.build("release_car").getIntent(RuntimeEnvironment.getApplication())!!, car, price)
        val report = freeReport(main)
        val page = com.ralrevel.stubserver.touchedUntil(com.ralrevel.price.activity.SimpleWebViewActivity::class.java) { report.findViewById(R.id.look_more_history) }.getStringExtra("url")!!
        assertEquals(listOf("16.8", "16.2", "15.5"), Regex("成交价([\\d.]+)万").findAll(java.net.URL(page).readText()).map { it.groupValues[1] }.toList())
        val prov = com.ralrevel.stubserver.touchedUntil(com.ralrevel.price.activity.SimpleWebViewActivity::class.java) { report.findViewById(R.id.look_all_prov_price) }
        val url = java.net.URL(prov.getStringExtra("url")) // its query's JSON quoted as a browser sends it
        assertTrue(java.net.URI(url.protocol, null, url.host, url.port, url.path, url.query, null).toURL().readText().contains("<p>北京  16.17万</p>"))
    }

    /** 查看更多车源 of a free report lists the cars of its series on sale in its city within its retail price range. */
    @Test
    fun aFreeReportsMoreCarSourcesListTheSeriesCarsInItsPriceRange() {
        val main = startLoggedIn("13800000654")
        com.ralrevel.kotlin.modules.auth.certify()
        val report = freeReport(main)
        val retail = report.findViewById<TextView>(R.id.et_b2c)!!.text.toString()
        for (price in listOf(retail, "99")) postUsedCar(Router.build("release_car").getIntent(RuntimeEnvironment.getApplication())!!, passat, price)
        val net = Robolectric.buildActivity(com.ralrevel.price.activity.NetCarSourceActivity::class.java,
            com.ralrevel.stubserver.touchedUntil(com.ralrevel.price.activity.NetCarSourceActivity::class.java) { report.findViewById(R.id.tv_car_source_more) }).setup().get()
        val cars = net.findViewById<ListView>(R.id.list)!!
        waitFor(Duration.ofMillis(100)) { cars.adapter?.count == 2 } // the car at its price and the footer
        assertEquals(retail.toDouble(), cars.adapter.getView(0, null, cars).findViewById<TextView>(R.id.tv_price)!!.text.removeSuffix("万").toString().toDouble(), 0.0)
    }

    /** 保存 of the user's own 收车价 and 售车价, typed on his free report, keeps them as its remark and shows them there. */
    @Test
    fun aFreeReportSavesTheUsersOwnPrices() {
        val report = freeReport(startLoggedIn("13800000653"))
        for ((id, price) in listOf(R.id.ed_ph_price_buy to "12.5", R.id.ed_ph_price_sell to "14")) report.findViewById<EditText>(id)!!.also { touch(it) }.setText(price)
        touch(report.findViewById(R.id.tv_save)!!)
        waitFor(Duration.ofMillis(100)) { listOf(R.id.price_buy, R.id.price_sell).map { report.findViewById<TextView>(it)!!.text.toString() } == listOf("收车价: 12.5万", "售车价: 14万") }
        assertTrue(serverRule.server.store["price.remarks"].toString().let { it.contains("my_c2b_price=12.5") && it.contains("my_b2c_price=14") })
    }

    /** A 收车价 kept by 添加收车备注 alone, then typed on the free report as its 售车价 instead (收车价 cleared), is saved so and shown there. */
    @Test
    fun aFreeReportsOwnBuyPriceRetypedAsItsSellPriceIsSaved() {
        val report = freeReport(startLoggedIn("13800000657"))
        touch(report.findViewById(R.id.tv_buy_car_comment)!!)
        val remark = Robolectric.buildActivity(com.ralrevel.price.activity.AddRemarkActivity::class.java, started(com.ralrevel.price.activity.AddRemarkActivity::class.java)).setup().get()
        remark.findViewById<EditText>(R.id.ed_psychological_dealer_price)!!.also { touch(it) }.setText("12.5")
        touch(remark.findViewById(R.id.tv_release_pic)!!)
        val buy = report.findViewById<EditText>(R.id.ed_ph_price_buy)!!
        waitFor(Duration.ofMillis(100)) { remark.isFinishing && buy.text.toString() == "12.5" }
        touch(buy)
        buy.setText("")
        report.findViewById<EditText>(R.id.ed_ph_price_sell)!!.also { touch(it) }.setText("12.5")
        touch(report.findViewById(R.id.tv_save)!!)
        waitFor(Duration.ofMillis(100)) { listOf(R.id.price_buy, R.id.price_sell).map { report.findViewById<TextView>(it)!!.text.toString() } == listOf("收车价: --", "售车价: 12.5万") }
    }

    /** A lone point typed as the user's own 收车价 on his free report is no price: 保存 refuses it as zero. */
    @Test
    fun aFreeReportRefusesALonePointAsItsOwnPrice() {
        val report = freeReport(startLoggedIn("13800000657"))
        for ((id, price) in listOf(R.id.ed_ph_price_buy to ".", R.id.ed_ph_price_sell to "14")) report.findViewById<EditText>(id)!!.also { touch(it) }.setText(price)
        touch(report.findViewById(R.id.tv_save)!!)
        assertTrue(ShadowToast.showedToast("收车价不能为0")) // the remark load may toast after it
    }

    /** The user's own 收车价 on his free report keeps four digits before the point: a fifth one typed is undone. */
    @Test
    fun aFreeReportsOwnPriceUndoesAFifthDigit() {
        val report = freeReport(startLoggedIn("13800000656"))
        val buy = report.findViewById<EditText>(R.id.ed_ph_price_buy)!!.also { touch(it) }
        buy.setText("1234")
        buy.text.append("5")
        assertEquals("1234", buy.text.toString())
    }

    /** 添加收车备注 on a free report offers the server's remark items: two checked (a third touched twice, so not), saved and shown on the report. */
    @Test
    fun aFreeReportsRemarkChecksTheServersItems() {
        val report = freeReport(startLoggedIn("13800000645"))
        touch(report.findViewById(R.id.tv_buy_car_comment)!!)
        val remark = Robolectric.buildActivity(com.ralrevel.price.activity.AddRemarkActivity::class.java, started(com.ralrevel.price.activity.AddRemarkActivity::class.java)).setup().get()
        val rows = remark.findViewById<ListView>(R.id.content_body)!!
        assertEquals(listOf("外观", "内饰", "机械", "手续"), (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_title)!!.text.toString() })
        fun option(name: String): View = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<android.widget.GridView>(R.id.gv_item)!! }
            .flatMap { g -> (0 until g.childCount).map(g::getChildAt) }.single { texts(it) == listOf(name) }
        fun checked() = remark.remarkItems.flatMap { c -> c.items.filter { it.is_checked() }.map { it.item_name } }
        for ((name, then) in listOf("划痕" to listOf("划痕"), "补漆" to listOf("划痕", "补漆"), "补漆" to listOf("划痕"), "异响" to listOf("划痕", "异响"))) {
            touch(settled { option(name) })
            waitFor(Duration.ofMillis(100)) { checked() == then } // a grid's tap takes its cell's press first
        }
        touch(remark.findViewById(R.id.tv_release_pic)!!)
        waitFor(Duration.ofMillis(100)) { remark.isFinishing }
        val shown = report.findViewById<View>(R.id.layout_comment_info)!!
        waitFor(Duration.ofMillis(100)) { texts(shown) == listOf("外观", "划痕", "机械", "异响") }
    }

    /** The home, agreed to, on its price tool tab. */
    private fun priceTool(): MainActivity {
        PrivacyConstants.setNeedShowPrivacy(RuntimeEnvironment.getApplication())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.fr_price_tool)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /** Each tab, touched, shows its own rows and button only (free valuation's at the start); the tip above 免费估值 leads to 精准定价, whose sample report opens, as 车况定价's does. */
    @Test
    fun eachTabShowsOnlyItsRowsAndButton() {
        val main = priceTool()
        val tool = main.supportFragmentManager.findFragmentByTag("tab2")!!.requireView()
        val rows = listOf(R.id.tv_assess_tips, R.id.tv_assess, R.id.lin_color, R.id.checkbox, R.id.tv_make_price, R.id.checkbox_vehicle, R.id.tv_vehicle_price)
        fun shown() = rows.filter { tool.findViewById<View>(it)!!.isShown }
        waitFor(Duration.ofMillis(100)) { shown() == rows.take(2) }
        for ((tab, its) in listOf(1 to rows.subList(2, 5), 2 to rows.subList(5, 7), 0 to rows.take(2))) {
            touch(tool.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(tab)!!.view)
            assertEquals(its, shown())
        }
        val tabs = tool.findViewById<TabLayout>(R.id.tab_layout)!!
        touch(tool.findViewById(R.id.tv_assess_tips)!!)
        assertEquals(1, tabs.selectedTabPosition)
        for ((tab, example) in listOf(1 to R.id.tv_make_example, 2 to R.id.tv_vehicle_example)) {
            touch(tabs.getTabAt(tab)!!.view)
            touch(tool.findViewById(example)!!)
            assertTrue(com.ralrevel.stubserver.started(com.ralrevel.price.activity.SimpleWebViewActivity::class.java).getStringExtra("url")!!.contains("sampleReport"))
        }
    }

    /** The VIN part (scan tip, field, count, recognise icon) stands on 车况定价 only; its icon opens the VIN scan, whose VIN fills the field. */
    @Test
    fun vinPartShowsOnTheConditionTabOnlyAndItsIconScansTheVin() {
        val main = priceTool()
        val tool = main.supportFragmentManager.findFragmentByTag("tab2")!!.requireView()
        val part = listOf(R.id.lin_vin, R.id.et_vincode, R.id.tv_vin_tip, R.id.iv_vin_ident)
        for (tab in listOf(0, 1, 2)) {
            if (tab > 0) touch(tool.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(tab)!!.view)
            assertEquals(if (tab == 2) part else emptyList(), part.filter { tool.findViewById<View>(it)!!.isShown })
        }
        val count = tool.findViewById<TextView>(R.id.tv_vin_tip)!!
        assertEquals("0/17", count.text.toString())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        touch(tool.findViewById(R.id.iv_vin_ident)!!)
        val scan = shadowOf(main).nextStartedActivity
        assertEquals(com.ralrevel.kotlin.scan.ScanActivity::class.java.name, scan.component!!.className)
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("vin", "LFV3A23C7K3012345"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("17/17", count.text.toString())
    }

    /** 车况定价's VIN icon → 拍行驶证: the shutter takes a photo, 重拍 another, the album mark picks one, 确定 hands the shot back; it goes up for recognition, which the stand-in serves not, so the VIN is left to type. */
    @Test
    fun theLicenceCameraTakesAPhotoByItsShutter() {
        val main = priceTool()
        val tool = main.supportFragmentManager.findFragmentByTag("tab2")!!.requireView()
        touch(tool.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(2)!!.view)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        touch(tool.findViewById(R.id.iv_vin_ident)!!)
        val intent = shadowOf(main).nextStartedActivity
        val scan = Robolectric.buildActivity(com.ralrevel.kotlin.scan.ScanActivity::class.java, intent).setup().get()
        touch(scan.findViewById(R.id.tvDriveLicense)!!)
        val shutter = scan.findViewById<View>(R.id.ivCamera)!!
        val (retake, sure) = listOf(R.id.tvReCamera, R.id.tvSure).map { scan.findViewById<TextView>(it)!! }
        assertEquals(listOf("重拍", "确定"), listOf(retake.text.toString(), sure.text.toString()))
        val flash = scan.findViewById<android.widget.ImageView>(R.id.ivFlash)!!
        val off = flash.drawable
        touch(flash) // the torch for the shot: its mark turns on
        assertTrue(flash.drawable !== off && scan.findViewById<View>(R.id.ivAlbum)!!.isShown)
        touch(shutter)
        waitFor(Duration.ofMillis(100)) { sure.isShown }
        touch(retake)
        assertTrue(shutter.isShown && !sure.isShown)
        touch(scan.findViewById(R.id.ivAlbum)!!) // or a photo picked from the album, shown to confirm
        val pick = generateSequence { shadowOf(scan).nextStartedActivity }.first { it.action == Intent.ACTION_GET_CONTENT }
        val picked = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "licence.png").apply {
            outputStream().use { android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) } }
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(picked)))
        waitFor(Duration.ofMillis(100)) { sure.isShown && scan.findViewById<android.widget.ImageView>(R.id.temp_img)!!.drawable != null }
        touch(retake)
        touch(shutter)
        waitFor(Duration.ofMillis(100)) { sure.isShown }
        touch(sure)
        val photo = shadowOf(scan).resultIntent
        assertEquals(listOf(true, "1"), listOf(scan.isFinishing, photo.getStringExtra("type")))
        waitFor(Duration.ofMillis(100)) { java.io.File(photo.getStringExtra("camera_path")!!).length() > 0 }
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, photo)
        waitFor(Duration.ofMillis(100)) { ShadowToast.showedToast("车架号错误，请核对补充输入") }
        assertEquals("0/17", tool.findViewById<TextView>(R.id.tv_vin_tip)!!.text.toString())
    }

    /** The car selector opened at level 2 on a brand and a series returns that series with its name and its brand's. */
    @Test
    fun selectorOpenedOnASeriesReturnsItsNames() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CarSelectorActivity::class.java)
            .putExtra("category", "default").putExtra("carSelectLevel", 2).putExtra("brand", 2).putExtra("series", 201)
        val selector = Robolectric.buildActivity(CarSelectorActivity::class.java, intent).setup().get()
        waitFor(Duration.ofMillis(100)) { selector.isFinishing }
        val result = shadowOf(selector).resultIntent
        assertEquals(listOf("宝马", "宝马3系", "宝马3系"), listOf("brandName", "series_name", "noLimit").map { result.getStringExtra(it) })
    }

    /** The model row's car selector: the brand list's section headers (热门, A, B…) show their letters whole. */
    @Test
    fun brandSectionHeadersShowWhole() {
        val main = priceTool()
        touch(main.supportFragmentManager.findFragmentByTag("tab2")!!.requireView().findViewById<View>(R.id.lin_model)!!)
        val selector = Robolectric.buildActivity(CarSelectorActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val brands = selector.findViewById<ListView>(R.id.carBrandList)!!
        var headers = listOf<TextView>()
        waitFor(Duration.ofMillis(100)) { headers = (0 until brands.childCount).mapNotNull { brands.getChildAt(it).findViewById<TextView>(R.id.categorytitle) }; headers.size > 1 }
        headers.forEach { assertTrue(it.text.toString(), it.textSize + it.paddingTop + it.paddingBottom <= it.height) }
    }

    /**
     * The VIN result's car, priced by condition (tab 2): its data channels are offered (渠道说明 tells of each), the one touched prices
     * the order, which stops unpaid at payment, is listed among the history queries and deleted there once selected.
     */
    @Test
    fun conditionPricingOfTheVinResultsCarStopsUnpaidIsListedAndDeleted() {
        val app = RuntimeEnvironment.getApplication()
        val main = startLoggedIn("13800000012")
        val result = Robolectric.buildActivity(VinDivisionResultActivity::class.java, Router.build("carConfigSearchResult").getIntent(app)!!
            .putExtra("vin", "LFV3A23C7K3012345").putExtra("order_id", "7")).setup().get()
        val menu = result.findViewById<RecyclerView>(R.id.rv_menu)!!
        waitFor(Duration.ofMillis(100)) { menu.adapter?.itemCount == 2 }
        menu.measure(0, 0); menu.layout(0, 0, 1000, 200)
        menu.getChildAt(0).performClick() // 估值
        shadowOf(Looper.getMainLooper()).idle()
        val tool = main.supportFragmentManager.findFragmentByTag("tab2")!!.requireView()
        tool.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(2)!!.view.performClick()
        for ((id, extra) in listOf(R.id.lin_city to Intent().putExtra(CityHelp.CITY_KEY, City(1101, "北京", 11, "北京")), R.id.lin_reg_date to Intent().putExtra("date", "2020-06"))) {
            tool.findViewById<View>(id)!!.performClick()
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK, extra)
        }
        tool.findViewById<EditText>(R.id.tv_mile)!!.setText("3")
        tool.findViewById<CheckBox>(R.id.checkbox_vehicle)!!.isChecked = true
        tool.findViewById<View>(R.id.tv_vehicle_price)!!.performClick()
        val channels = Robolectric.buildActivity(ChannelQueryActivity::class.java, started(ChannelQueryActivity::class.java)).setup().get()
        val rows = channels.findViewById<RecyclerView>(R.id.rv_channel)!!
        waitFor(Duration.ofMillis(100)) { rows.childCount == 2 }
        assertEquals(listOf("标准渠道", "￥9.9", "优选渠道", "￥19"), (0..1).flatMap { texts(rows.getChildAt(it)).take(2) })
        touch(channels.findViewById(R.id.tv_channel_hint_desc)!!) // 渠道说明
        val about = (channels.supportFragmentManager.findFragmentByTag(PayPremiumDialogFragment.tag) as DialogFragment).requireView()
        assertTrue(texts(about).contains("标准渠道：4S店维修保养与保险出险记录\n优选渠道：在标准渠道之外核验过户与抵押记录，报告更全"))
        touch(about.findViewById(R.id.tv_sure)!!)
        touch(rows.getChildAt(1))
        val pay = started(OrderSureActivity::class.java)
        val order = QueryPaths.orders(serverRule.server).single()
        assertEquals(listOf(order["order_id"], "72", QueryPaths.UNPAID), listOf(pay.getStringExtra("order_id"), pay.getStringExtra("channel_id"), order["status"]))
        val sure = Robolectric.buildActivity(OrderSureActivity::class.java, pay).setup().get()
        waitFor { sure.model.orderInfo.value != null }
        assertEquals("￥19", sure.findViewById<TextView>(R.id.tv_price)!!.text.toString()) // the channel's price
        assertEquals(listOf("7", "2020-06", "3"), listOf("business_type", "reg_date", "mile_age").map { order[it] })
        val orders = fromMine(main, "历史查询") as com.ralrevel.kotlin.modules.vehicle.VehicleOrderActivity
        waitFor(Duration.ofMillis(100)) { texts(orders.window.decorView).contains("订单号 ${order["order_id"]}") && orders.titleBar.rightButton.isShown }
        assertTrue(texts(orders.window.decorView).toString(), texts(orders.window.decorView).containsAll(listOf(order["model_name"], order["update_time"])) && order["model_name"].toString().isNotEmpty()) // its car and date
        touch(orders.titleBar.rightButton) // 删除: the rows take their select boxes
        touch(orders.findViewById(R.id.swipe_layout)!!)
        assertTrue(orders.findViewById<CheckBox>(R.id.cb_select)!!.isChecked)
        touch((orders.findViewById<View>(R.id.view_pager)!!.parent as android.view.ViewGroup).getChildAt(2)) // the screen's 删除
        waitFor(Duration.ofMillis(100)) { QueryPaths.orders(serverRule.server).isEmpty() && !texts(orders.window.decorView).contains("订单号 ${order["order_id"]}") }
    }

    /** 报价记录, from 我的: [tel]'s precise pricing order (payment's page for it; [paid] by the test's own call) and the screen's first row, once listed. */
    private fun pricingRecord(tel: String, paid: Boolean = false): Triple<Intent, com.ralrevel.kotlin.modules.my.myorder.mymakeprice.MyMakePriceOrderActivity, View> {
        val main = startLoggedIn(tel)
        val pay = precisePricing(main)
        @Suppress("UNCHECKED_CAST")
        if (paid) (serverRule.server.store["price.history"] as List<MutableMap<String, Any>>).single()["status"] = 2
        val records = fromMine(main, "报价记录") as com.ralrevel.kotlin.modules.my.myorder.mymakeprice.MyMakePriceOrderActivity
        val list = records.findViewById<RefreshLayout>(R.id.rl_refresh)!!.listView
        var row: View? = null
        waitFor(Duration.ofMillis(100)) { row = (0 until list.childCount).map(list::getChildAt).firstOrNull { it.findViewById<View>(R.id.sl_message) != null }; row != null }
        return Triple(pay, records, row!!)
    }

    /** 报价记录's unpaid row shows its car, number and state; touched it opens its payment; swiped, its 删除 deletes it. */
    @Test
    fun aPricingRecordOpensItsPaymentAndIsDeletedBySwipe() {
        val (pay, records, row) = pricingRecord("13800000016")
        fun text(id: Int) = row.findViewById<TextView>(id)!!.text.toString()
        assertEquals(listOf("奥迪 奥迪A4L", "订单号 ${pay.getStringExtra("order_id")}", "待支付", java.time.LocalDate.now().toString()),
            listOf(text(R.id.model), text(R.id.order_num), text(R.id.state), text(R.id.date)))
        assertFalse(row.findViewById<View>(R.id.select)!!.isShown)
        touch(row)
        assertEquals(pay.getStringExtra("order_id"), com.ralrevel.stubserver.started(OrderSureActivity::class.java).getStringExtra("order_id"))
        swipe(row.findViewById(R.id.sl_message)!!)
        touch(row.findViewById(R.id.delete)!!)
        waitFor(Duration.ofMillis(100)) { records.findViewById<RefreshLayout>(R.id.rl_refresh)!!.list.isEmpty() && serverRule.server.store["price.history"].toString() == "[]" }
    }

    /** 添加业务日志 (its mark, with its word) on the report of a paid 报价记录 row starts the job log from that report (origin 4). */
    @Test
    fun aPreciseReportsJobLogStartsFromIt() {
        val (pay, _, row) = pricingRecord("13800000644", paid = true)
        touch(row)
        val report = Robolectric.buildActivity(MakePriceActivity::class.java, com.ralrevel.stubserver.started(MakePriceActivity::class.java)).setup().get()
        waitFor(Duration.ofMillis(100)) { report.findViewById<TextView>(R.id.price1)?.text?.isNotEmpty() == true }
        touch(com.ralrevel.stubserver.settled { report.findViewById<TextView>(R.id.iv_feedback)!!.also { assertEquals("添加业务日志", it.text.toString()) } }) // once laid out in the window
        val info = com.ralrevel.stubserver.started(com.ralrevel.kotlin.modules.job_log.EditJobLogActivity::class.java).getSerializableExtra("origin_info") as com.ralrevel.kotlin.data.OriginInfo
        assertEquals(listOf("4", pay.getStringExtra("order_id"), "2020款 40 TFSI 时尚型"), listOf(info.origin_type, info.order_no, info.model_name))
    }

    /** 报价记录's 删除 mode: the bar's delete icon gives the rows their boxes, a touch checks one, and 删除 beneath deletes it. */
    @Test
    fun aPricingRecordCheckedInDeleteModeIsDeleted() {
        val (_, records, row) = pricingRecord("13800000017")
        val bar = records.titleBar
        touch((0 until bar.childCount).map(bar::getChildAt).single { it is android.widget.ImageView && (it.layoutParams as android.widget.RelativeLayout.LayoutParams).getRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT) != 0 })
        touch(row)
        assertTrue(row.findViewById<CheckBox>(R.id.select)!!.let { it.isShown && it.isChecked })
        touch(records.findViewById<TextView>(R.id.tv_sure)!!.also { assertEquals("删除", it.text.toString()) })
        waitFor(Duration.ofMillis(100)) { records.findViewById<RefreshLayout>(R.id.rl_refresh)!!.list.isEmpty() && serverRule.server.store["price.history"].toString() == "[]" }
    }
}

/** A finger's swipe leftwards across [v] where its window shows it, at a finger's pace (past a row's slop before a page's), and the time its layout takes to settle. */
fun swipe(v: View) {
    shadowOf(Looper.getMainLooper()).idle()
    val at = IntArray(2).also { v.getLocationInWindow(it) }
    val root = v.rootView
    assertTrue("not in the window", v.isShown && v.width > 0 && v.height > 0 && at[0] >= 0 && at[1] >= 0 && at[0] + v.width <= root.width && at[1] + v.height <= root.height)
    val step = android.view.ViewConfiguration.get(v.context).scaledTouchSlop * 1.5f
    val y = at[1] + v.height / 2f
    var x = at[0] + v.width * 0.9f
    root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
    while (x > at[0] + v.width * 0.3f) {
        x -= step
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0))
    }
    root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
}

/** A finger's tap on [v]: down and up where its window shows it, once what scrolls is scrolled to it and the frames that lay it out are drawn (a view of no size or off the window takes none). */
fun touch(v: View) {
    shadowOf(Looper.getMainLooper()).idle()
    val at = IntArray(2)
    fun shown(): Boolean {
        v.requestRectangleOnScreen(android.graphics.Rect(0, 0, v.width, v.height), true)
        shadowOf(Looper.getMainLooper()).idle()
        v.getLocationInWindow(at)
        return v.isShown && v.width > 0 && v.height > 0 && at[0] >= 0 && at[1] >= 0 && at[0] + v.width <= v.rootView.width && at[1] + v.height <= v.rootView.height
    }
    // a view whose data has just come in is laid out by the next frames: a user sees it a moment later
    for (frame in 1..50) if (shown()) break else { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
    val root = v.rootView
    assertTrue("not in the window", shown())
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + v.width / 2f, at[1] + v.height / 2f, 0))
    shadowOf(Looper.getMainLooper()).idle()
}

/** A finger's drag across [v] by [dx] from its middle, held still before it lifts (no fling): down, moves, up where its window shows it. */
fun drag(v: View, dx: Float) {
    shadowOf(Looper.getMainLooper()).idle()
    v.requestRectangleOnScreen(android.graphics.Rect(0, 0, v.width, v.height), true)
    shadowOf(Looper.getMainLooper()).idle()
    val at = IntArray(2).also { v.getLocationInWindow(it) }
    val (x, y) = at[0] + v.width / 2f to at[1] + v.height / 2f
    val root = v.rootView
    root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
    for (i in 1..10) root.dispatchTouchEvent(MotionEvent.obtain(0, 50L * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0))
    root.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_MOVE, x + dx, y, 0))
    root.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x + dx, y, 0))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
}

/** The home's 我的 tab touched, then its menu named [name] once [ready] holds for it: the screen that opens. */
fun fromMine(main: MainActivity, name: String, ready: (View) -> Boolean = { true }): Activity {
    touch(main.findViewById(R.id.mine)!!)
    fun find(v: View): View? = if (v is TextView && v.text.toString() == name) v else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    var next: Intent? = null
    var round = 0
    // found and touched again now and then while nothing has started: a reload of the menus may take the one found off the window, or lay it out anew, before the touch
    waitFor(Duration.ofMillis(100)) {
        if (round++ % 20 == 0) find(main.supportFragmentManager.findFragmentByTag("tab4")!!.requireView())?.takeIf { it.isShown && ready(it) && runCatching { touch(it) }.isSuccess } ?: run { round = 0 }
        next = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component != null } // past a page the home opened
        next != null
    }
    return Robolectric.buildActivity(Class.forName(next!!.component!!.className).asSubclass(Activity::class.java), next).setup().get()
}
