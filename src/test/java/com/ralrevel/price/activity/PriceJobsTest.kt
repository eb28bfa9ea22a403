package com.ralrevel.price.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.chenenyu.router.Router
import com.google.gson.Gson
import com.peldevia.utillibrary.JsonUtil
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.ComstonedCamera.CameraLayout
import com.ralrevel.price.ComstonedCamera.CustomCameraActivity
import com.ralrevel.price.ComstonedCamera.VinCameraActivity
import com.ralrevel.price.R
import com.ralrevel.price.component.LineChartView
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.data.SheetInfo
import com.ralrevel.price.data.price.MakePriceInfo
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Valuation, configuration compare, new-car prices, bookings and remarks, each opened as its caller opens it. */
@RunWith(HostRunner::class)
class PriceJobsTest {

    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()

    @Suppress("UNCHECKED_CAST")
    private fun stored(key: String) = serverRule.server.store[key] as MutableList<Map<String, Any>>

    private fun <T : Activity> open(intent: Intent, cls: Class<T>): T = Robolectric.buildActivity(cls, intent).setup().get()

    /** The sheet as the price tool builds it: model, city, registration date and mileage; a precise one ordered and paid first. */
    private fun valuation(model: String, regDate: String, mile: String, precise: Boolean = false, city: String = "1", prov: String = "1"): MakePriceActivity {
        val sheet = JsonUtil.toJson(SheetInfo().apply {
            brand = "1"; series = "101"; this.model = model; this.city = city; this.prov = prov; reg_date = regDate; this.mile = mile; type = "2"
        })
        if (precise) paidPrecise(sheet)
        return open(Intent(app, MakePriceActivity::class.java).putExtra("params", sheet).putExtra("isleft", precise), MakePriceActivity::class.java)
    }

    /** The sheet's precise pricing ordered and paid with coins, bought with Alipay (paid by the test's own call), as the pay screens send them. */
    private fun paidPrecise(sheet: String) {
        fun post(path: String, vararg p: Pair<String, String>) = org.json.JSONObject(p.fold(com.peldevia.retrofit.HttpUtil.Builder(path)) { b, (k, v) -> b.Params(k, v) }
            .Obpost().toBlocking().first()).optJSONObject("data")
        val order = post("api/inception/order_authorized/pricing_order_create", "params" to sheet)!!.getString("order_id")
        val recharge = post("pro/v2/order/create", "business_type" to "4", "package_id" to "2")!!.getString("order_id")
        post("api/inception/order_authorized/pay", "order_id" to recharge, "pay_type" to "2")
        (stored("orders").single() as MutableMap<String, Any>)["trade_state"] = "SUCCESS"
        post("api/inception/order_authorized/pay", "order_id" to order, "pay_type" to "1")
    }

    private fun text(activity: MakePriceActivity, id: Int) = activity.fragments[0].view?.findViewById<TextView>(id)?.text?.toString() ?: ""

    /** A report the server made for a valuation, as the report screen passes it on. */
    private fun report(model: String): MakePriceInfo {
        valuation(model, "2021-5", "2")
        waitFor { serverRule.server.store["price.history"].let { it is List<*> && it.isNotEmpty() } }
        return Gson().fromJson(Gson().toJson(stored("price.history")[0]["info"]), MakePriceInfo::class.java)
    }

    @Test
    fun freeValuationShowsThePriceTheServerComputedFromTheSheet() {
        val activity = valuation("10101", "2022-3", "4.5")
        waitFor { text(activity, R.id.et_c2b).isNotEmpty() }
        val saved = stored("price.history")[0]
        assertEquals("eval_price", saved["report_type"])
        assertEquals(saved["c2b_price"], text(activity, R.id.et_c2b))
        assertEquals("2020款 40 TFSI 时尚型", text(activity, R.id.tv_model_name))
        assertEquals(listOf("2022-03", "4.5万公里"), listOf(text(activity, R.id.tv_reg_time), text(activity, R.id.tv_mile)))
    }

    @Test
    fun preciseValuationShowsTheBuyAndSellPricesOfTheReport() {
        val activity = valuation("10102", "2021-8", "2.5", precise = true)
        waitFor { text(activity, R.id.price1).isNotEmpty() }
        val saved = stored("price.history")[0]
        assertEquals("precise_price", saved["report_type"])
        assertEquals(listOf("${saved["c2b_price"]}万", "${saved["b2c_price"]}万"), listOf(text(activity, R.id.price1), text(activity, R.id.price2)))
        // The same-model block: the report's model with the range of its year's models of the same engine and gearbox,
        // which heads the differences screen.
        waitFor { text(activity, R.id.tv_year).isNotEmpty() }
        assertEquals(android.view.View.VISIBLE, activity.fragments[0].view!!.findViewById<android.view.View>(R.id.ll_diff_config)!!.visibility)
        activity.fragments[0].view!!.findViewById<android.view.View>(R.id.ll_look_more_diff)!!.performClick()
        val diff = open(shadowOf(activity).nextStartedActivity, DiffConfigActivity::class.java)
        val list = diff.findViewById<ListView>(R.id.list_view)!!
        waitFor { list.adapter?.count == 3 }
        val top = com.ralrevel.stubserver.texts(list.adapter.getView(0, null, list))
        assertTrue(top.toString(), top.containsAll(listOf("2020款 45 TFSI quattro 臻选动感型", "30.58-39.68万", "2020款", "2.0L", "自动")))
    }

    @Test
    fun theReportsSectionsComeFromTheValuationAndTheCarsPostedInItsProvince() {
        for (city in listOf("1101", "1102")) com.peldevia.retrofit.HttpUtil.Builder("demo/car/send").Params("brand_id", "1").Params("series_id", "101")
            .Params("model_id", "10101").Params("prov_id", "11").Params("city_id", city).Params("price", "25").Params("reg_date", "2021-05")
            .Params("mile_age", "3").Obpost().toBlocking().first()
        val free = valuation("10101", "2022-3", "4.5", city = "1101", prov = "11")
        val view = { a: MakePriceActivity, id: Int -> a.fragments[0].view!!.findViewById<android.view.View>(id)!! }
        val deals = view(free, R.id.sell_history) as ListView
        val charts = { listOf(R.id.history_chart, R.id.further_chart).map { (view(free, it) as LineChartView).items.size } }
        waitFor { deals.adapter?.count == 2 && text(free, R.id.tv_new_car_warn).isNotEmpty() && charts().all { it > 0 } }
        assertEquals(listOf("杭州", "预计【2021款奥迪A4L】新车上市时间：2021-03"), listOf(text(free, R.id.tv_region), text(free, R.id.tv_new_car_warn)))
        assertEquals(listOf(6, 6), charts())
        // the precise report: its cars by source, in the city and in the country
        val precise = valuation("10101", "2022-3", "4.5", precise = true, city = "1101", prov = "11")
        val stock = view(precise, R.id.stock_list) as ListView
        waitFor { stock.adapter?.count == 1 }
        assertEquals(listOf("1辆", "2辆"), listOf(R.id.tv_stock_city, R.id.stock_prov).map { stock.adapter.getView(0, null, stock).findViewById<TextView>(it)!!.text.toString() })
    }

    @Test
    fun carInfoShowsTheCarsDetailPage() {
        val activity = open(Intent(app, CarInfoActivity::class.java).putExtra("id", "7"), CarInfoActivity::class.java)
        assertEquals(DataLoader.BASE_SERVER + "/optionsDetails/optionsDetails?carId=7", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun valuationRulesTheConditionRescalesAndAWrongDateIsRefused() {
        val activity = valuation("10101", "2022-3", "4.5")
        waitFor { text(activity, R.id.et_c2b).isNotEmpty() }
        val c2b = (stored("price.history")[0]["info"] as Map<*, *>)["c2b_price"] as Double
        activity.fragments[0].view!!.findViewById<TextView>(R.id.car_work_left)!!.performClick()
        assertEquals(String.format("%.2f", c2b * 1.05), text(activity, R.id.et_c2b))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        activity.fragments[0].view!!.findViewById<TextView>(R.id.car_work_right)!!.performClick()
        assertEquals(String.format("%.2f", c2b * 0.95), text(activity, R.id.et_c2b))

        valuation("10101", "2015-3", "4.5")
        waitFor { ShadowToast.showedToast("上牌时间不在车型的上牌年份内") }
        assertEquals(1, stored("price.history").size)
    }

    @Test
    fun configDiffListsTheSeriesModelsAndOpensOnesConfiguration() {
        val info = report("10101")
        val intent = Intent(app, DiffConfigActivity::class.java).putExtra("mkp_info", info)
            .putExtra("report_id", info.log_id).putExtra("mode_id", info.modelInfo.id)
        val activity = open(intent, DiffConfigActivity::class.java)
        val list = activity.findViewById<ListView>(R.id.list_view)!!
        waitFor { list.adapter.count == 3 }
        val row = list.adapter.getView(2, null, list)
        assertEquals("同本车区别：2019款; 1.4L", row.findViewById<TextView>(R.id.tv_car_config)!!.text.toString())
        assertEquals("2020款 40 TFSI 时尚型（本车）", list.adapter.getView(1, null, list).findViewById<TextView>(com.peldevia.amoycar.R.id.tv_title)!!.text.toString())
        com.ralrevel.kotlin.modules.pricetool.touch(com.ralrevel.stubserver.settled { list.getChildAt(2)?.findViewById(R.id.ll_more_config) }) // its 查看车型配置, touched once the frames drawn laid the rows out
        val next = shadowOf(activity).nextStartedActivity
        val config = open(next, CarConfigerActivity::class.java)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(DataLoader.BASE_SERVER + "/modelConfigure/modelConfigure/for_b?modelId=10103",
            shadowOf(config.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun sourceConfigureRouteShowsTheModelsConfiguration() {
        val intent = Router.build("CarSourseConfigure").getIntent(app)!!.putExtra("model_id", "20101")
        val activity = open(intent, CarSourseConfigureActivity::class.java)
        val url = shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl
        assertEquals(DataLoader.BASE_SERVER + "/modelConfigure/modelConfigure/for_b?modelId=20101", url)
        assertTrue(java.net.URL(url).readText().contains("宝马3系 2020款 325Li M运动套装"))
    }

    @Test
    fun newCarPricesListTheSeriesModelsAndTheirDealersQuotes() {
        val intent = Router.build("NewModelActivity").getIntent(app)!!.putExtra("series", "101").putExtra("city", "1")
        val activity = open(intent, NewModelActivity::class.java)
        val list = activity.findViewById<ListView>(R.id.list)!!
        waitFor { list.adapter.count == 5 } // two year headers and three models
        val row = list.adapter.getView(1, null, list)
        assertEquals("40 TFSI 时尚型", row.findViewById<TextView>(R.id.name)!!.text.toString())
        assertEquals("4S店报价：28.13万", row.findViewById<TextView>(R.id.price_4s)!!.text.toString())
        list.performItemClick(row, 1, 1)
        val lowest = open(shadowOf(activity).nextStartedActivity, FreeAskLowestCarPriceActivity::class.java)
        val dealers = lowest.findViewById<RefreshLayout>(R.id.mLayout)!!
        waitFor { dealers.list.size == 2 }
        val dealer = dealers.listView.adapter.getView(1, null, dealers.listView)
        assertEquals("北京运通兴华4S店", dealer.findViewById<TextView>(R.id.shopName)!!.text.toString())
        assertEquals("29.05万", dealer.findViewById<TextView>(R.id.price)!!.text.toString())
    }

    @Test
    fun newCarFiltersKeepTheModelsPassingEveryChoice() {
        val intent = Router.build("NewModelActivity").getIntent(app)!!.putExtra("series", "501").putExtra("city", "1")
        val activity = open(intent, NewModelActivity::class.java)
        val list = activity.findViewById<ListView>(R.id.list)!!
        waitFor { list.adapter.count == 4 }
        fun pick(filter: Int, option: String) {
            activity.findViewById<android.view.View>(filter)!!.performClick()
            val options = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.popup_list)!!
            val at = (0 until options.adapter.count).first { options.adapter.getItem(it) == option }
            options.performItemClick(null, at, at.toLong())
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        fun models() = (0 until list.adapter.count).filter { list.adapter.isEnabled(it) }
            .map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.name)!!.text.toString() }
        pick(R.id.lin_speed, "手动")
        assertEquals(listOf("1.8TSI 尊荣版"), models())
        pick(R.id.lin_liter, "1.4L")
        assertEquals(android.view.View.VISIBLE, activity.findViewById<android.view.View>(R.id.no_car)!!.visibility)
        pick(R.id.lin_speed, "不限手自动")
        assertEquals(listOf("280TSI 商务版"), models())
    }

    @Test
    fun addBookSendsThePickedSeriesAndRefusesNoCondition() {
        val activity = open(Intent(app, AddBookActivity::class.java), AddBookActivity::class.java)
        activity.findViewById<TextView>(R.id.book)!!.performClick()
        assertEquals("请添加订阅条件", ShadowToast.getTextOfLatestToast())
        shadowOf(android.os.Looper.getMainLooper()).idle()
        activity.findViewById<android.view.View>(R.id.car_layout)!!.performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra("noLimit", "不限车型").putExtra("brandId", 2).putExtra("seriesId", 201)
            .putExtra("brandName", "宝马").putExtra("series_name", "宝马3系"))
        assertEquals("宝马3系", activity.findViewById<EditText>(R.id.mode)!!.text.toString())
        shadowOf(android.os.Looper.getMainLooper()).idle()
        activity.findViewById<TextView>(R.id.book)!!.performClick()
        waitFor { activity.isFinishing }
        val sent = stored("carsource.enquirySubscriptions").last()
        assertEquals(listOf("2", "201", null), listOf(sent["brand_id"], sent["series_id"], sent["area"]))
    }

    @Test
    fun addRemarkSendsThePricesOnlyWhenRetailIsNotBelowPurchase() {
        val info = report("10103")
        val items = """[{"category_name":"外观","items":[{"item_name":"无","is_checked":false},{"item_name":"划痕","is_checked":false}]}]"""
        val intent = Intent(app, AddRemarkActivity::class.java).putExtra("FLAG", true).putExtra("PARAM", items).putExtra("MkpInfo", info)
        val activity = open(intent, AddRemarkActivity::class.java)
        activity.findViewById<EditText>(R.id.ed_psychological_dealer_price)!!.setText("15")
        activity.findViewById<EditText>(R.id.ed_psychological_sold_price)!!.setText("12")
        activity.findViewById<TextView>(R.id.tv_release_pic)!!.performClick()
        assertEquals("零售价必须大于收购价", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.ed_psychological_sold_price)!!.setText("16.5")
        activity.findViewById<TextView>(R.id.tv_release_pic)!!.performClick()
        waitFor { activity.isFinishing }
        @Suppress("UNCHECKED_CAST")
        val remark = (serverRule.server.store["price.remarks"] as Map<String, Map<String, String>>)[info.log_id]!!
        assertEquals(listOf("15", "16.5"), listOf(remark["my_c2b_price"], remark["my_b2c_price"]))
        assertTrue(remark["items_json"]!!.contains("划痕"))
    }

    @Test
    fun addBookInFilterModeGivesTheChoicesBackWithoutSending() {
        val info = com.ralrevel.price.data.BookEnquiryInfo().apply { brand_id = "2"; brand_name = "宝马"; series_id = "201"; series_name = "宝马3系"; gear = "2" }
        val activity = open(Intent(app, AddBookActivity::class.java).putExtra("filter", true).putExtra("info", info), AddBookActivity::class.java)
        activity.findViewById<TextView>(R.id.book)!!.performClick()
        val result = shadowOf(activity).resultIntent
        assertEquals(listOf(2, 201), listOf(result.getIntExtra("brand_id", 0), result.getIntExtra("series_id", 0)))
        assertEquals(listOf("2", "0"), listOf(result.getStringExtra("gear_type"), result.getStringExtra("status")))
        assertTrue(stored("carsource.enquirySubscriptions").isEmpty())
    }

    @Test
    fun remarkPricesKeepTheirFormatAndAClearedRemarkIsDeleted() {
        val info = report("10103")
        @Suppress("UNCHECKED_CAST")
        val remarks = serverRule.server.store["price.remarks"] as MutableMap<String, Map<String, String>>
        remarks[info.log_id] = mapOf("my_c2b_price" to "15")
        val items = """[{"category_name":"外观","items":[{"item_name":"无","is_checked":false}]}]"""
        val base = Gson().fromJson(Gson().toJson(mapOf("report_id" to info.log_id, "my_c2b_price" to "15", "items_json" to items)),
            com.ralrevel.price.data.CarCommentBaseInfo::class.java)
        val activity = open(Intent(app, AddRemarkActivity::class.java).putExtra("CarCommentBaseInfo", base).putExtra("MkpInfo", info), AddRemarkActivity::class.java)
        val dealer = activity.findViewById<EditText>(R.id.ed_psychological_dealer_price)!!
        assertEquals("15", dealer.text.toString())
        dealer.setText("1.234")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("1.23", dealer.text.toString())
        dealer.setText(".5")
        assertEquals("0.", dealer.text.toString())
        dealer.setText("")
        activity.findViewById<TextView>(R.id.tv_release_pic)!!.performClick()
        waitFor { activity.isFinishing }
        assertTrue(remarks.isEmpty())
    }

    @Test
    fun aRemarkWhosePricesAreClearedKeepsItsFreeTextComment() {
        val info = report("10103")
        @Suppress("UNCHECKED_CAST")
        val remarks = serverRule.server.store["price.remarks"] as MutableMap<String, Map<String, String>>
        remarks[info.log_id] = mapOf("my_c2b_price" to "15", "comments" to "车况很好")
        val items = """[{"category_name":"外观","items":[{"item_name":"无","is_checked":false}]}]"""
        val base = Gson().fromJson(Gson().toJson(mapOf("report_id" to info.log_id, "my_c2b_price" to "15", "comments" to "车况很好", "items_json" to items)),
            com.ralrevel.price.data.CarCommentBaseInfo::class.java)
        val activity = open(Intent(app, AddRemarkActivity::class.java).putExtra("CarCommentBaseInfo", base).putExtra("MkpInfo", info), AddRemarkActivity::class.java)
        activity.findViewById<EditText>(R.id.ed_psychological_dealer_price)!!.setText("")
        activity.findViewById<TextView>(R.id.tv_release_pic)!!.performClick()
        waitFor { activity.isFinishing }
        assertEquals("车况很好", remarks[info.log_id]?.get("comments"))
    }

    @Test
    fun myCarsListThePostedCarsOfTheTabWithTheTabsCounts() {
        stored("carsource.platformCars").addAll(listOf(
            mapOf("id" to "1", "title" to "宝马3系 325Li", "desc" to "2020-5上牌 | 3万公里", "priceDesc" to "26万", "price" to "26"),
            mapOf("id" to "2", "title" to "奥迪A4L 40 TFSI", "priceDesc" to "22万", "status" to "10"),
            mapOf("id" to "3", "title" to "迈腾 330TSI", "priceDesc" to "15万", "status" to "-1")))
        val activity = open(Router.build("my_car_list").getIntent(app)!!, MyCarListActivity::class.java)
        val list = activity.findViewById<com.branerio.library.RefreshLayout>(R.id.refresh_layout)!!
        val tabs = activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)!!
        waitFor { list.list.size == 1 && tabs.getTabAt(1)!!.text == "审核(1)" }
        assertEquals("宝马3系 325Li", (list.list[0] as com.ralrevel.kotlin.data.RetailCarInfo.CarListBean).car_name)
        tabs.getTabAt(2)!!.select()
        waitFor { (list.list.firstOrNull() as? com.ralrevel.kotlin.data.RetailCarInfo.CarListBean)?.car_id == "3" }
    }

    @Test
    fun carManagerMovesAContactedCarOnAfterTheConfirm() {
        stored("price.managed.cars").addAll(listOf(
            mutableMapOf<String, Any>("info_id" to "5", "status_type" to 1, "title" to "雅阁 2019款", "location" to "北京", "reg_time" to "2019-06"),
            mutableMapOf<String, Any>("info_id" to "6", "status_type" to 3, "title" to "帕萨特 2018款", "location" to "天津", "reg_time" to "2018-03")))
        val activity = open(Intent(app, CarManagerActivity::class.java), CarManagerActivity::class.java)
        val list = activity.pagerAdapter.getFragment(1).view!!.findViewById<RefreshLayout>(R.id.list)!!
        waitFor { list.list.size == 1 }
        val row = list.listView.adapter.getView(0, null, list.listView)
        assertEquals("看车成功", row.findViewById<TextView>(R.id.bt_right)!!.text.toString())
        row.findViewById<TextView>(R.id.bt_right)!!.performClick()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.sure)!!.performClick()
        waitFor { list.list.isEmpty() }
        assertEquals(2, stored("price.managed.cars")[0]["status_type"])
    }

    private fun posted(id: String, series: String, city: String, price: String) = mapOf("id" to id, "brand_id" to "1", "series_id" to series,
        "model_id" to "10101", "model_name" to "奥迪A4L 2020款 40 TFSI $id", "price" to price, "prov_id" to "1", "city_id" to city,
        "reg_date" to "2021-06", "mile_age" to "3")

    @Test
    fun netCarSourcesOfTheValuedSeriesInItsPriceRangeOpenFromTheReport() {
        stored("carsource.platformCars").addAll(listOf(posted("1", "101", "1", "14"), posted("2", "101", "1", "25"), posted("3", "102", "1", "14")))
        val activity = valuation("10101", "2022-3", "4.5")
        // the link shows with the recommended cars; it opens the list once the report (another request) is in too
        waitFor { activity.fragments[0].view?.findViewById<TextView>(R.id.tv_car_source_more)?.takeIf { it.visibility == android.view.View.VISIBLE }
            ?.performClick() == true && shadowOf(activity).peekNextStartedActivity() != null }
        val net = open(shadowOf(activity).nextStartedActivity, NetCarSourceActivity::class.java)
        val list = net.findViewById<ListView>(R.id.list)!!
        waitFor { list.adapter.count == 2 } // one car and the footer
        assertEquals("奥迪A4L 2020款 40 TFSI 1", list.adapter.getView(0, null, list).findViewById<TextView>(R.id.tv_car)!!.text.toString())
    }

    @Test
    fun stockSourcesListTheSeriesCarsOfTheCity() {
        stored("carsource.platformCars").addAll(listOf(posted("1", "101", "1", "14"), posted("2", "101", "2", "25"), posted("3", "101", "1", "31")))
        val info = MakePriceInfo().apply { modelInfo = MakePriceInfo.ModelInfoBean().apply { sname = "奥迪A4L"; bid = "1"; sid = "101" } }
        val intent = Intent(app, StockCarSourseActivity::class.java).putExtra("MkpInfo", info).putExtra("prov", "1").putExtra("city", "1")
        val activity = open(intent, StockCarSourseActivity::class.java)
        val list = activity.findViewById<RefreshLayout>(R.id.listview)!!
        waitFor { list.list.size == 2 }
        val row = list.listView.adapter.getView(1, null, list.listView)
        assertEquals("奥迪A4L 2020款 40 TFSI 3", row.findViewById<TextView>(R.id.model)!!.text.toString())
        assertEquals("31万", row.findViewById<TextView>(R.id.price)!!.text.toString())
    }

    @Test
    fun photoPreviewReturnsThePhotoTakenInItsPlace() {
        val activity = open(Intent(app, PhotoPreviewActivity::class.java).putExtra("path", "/sdcard/car_front.jpg"), PhotoPreviewActivity::class.java)
        activity.findViewById<android.view.View>(R.id.change)!!.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<android.view.View>(R.id.ll_takepic)!!.performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(CustomCameraActivity::class.java.name, camera.component!!.className)
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("path", Bundle().apply { putString("0", "/sdcard/new.jpg") }))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        activity.findViewById<android.view.View>(R.id.sure)!!.performClick()
        assertEquals("/sdcard/new.jpg", shadowOf(activity).resultIntent.getStringExtra("photoPath"))
    }

    @Test
    fun reportSendsTheReasonOnceACar() {
        fun report(): ReportCarActivity {
            val activity = open(Router.build("ReportCarActivity").getIntent(app)!!.putExtra("car_id", "88"), ReportCarActivity::class.java)
            activity.findViewById<android.widget.RadioButton>(R.id.rb_item3)!!.performClick()
            activity.findViewById<TextView>(R.id.tv_submit)!!.performClick()
            return activity
        }
        val first = report()
        waitFor { first.isFinishing }
        @Suppress("UNCHECKED_CAST")
        assertEquals(mapOf("88" to listOf("3")), serverRule.server.store["price.accusations"] as Map<String, List<String>>)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val again = report()
        waitFor { ShadowToast.showedToast("您已举报过该车源") }
        assertTrue(!again.isFinishing)
    }

    /** The host gives the preview its surface, on which the camera opens. */
    private fun surfaceReady(activity: Activity) {
        val surface = activity.findViewById<android.view.SurfaceView>(R.id.cameraView)!!
        shadowOf(surface).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(surface.holder) }
    }

    /** The camera opened with [extras] on a phone turned to the manifest's landscape (the host doesn't turn it itself), and a photo taken with its shutter. */
    private fun photoTaken(extras: Intent): CustomCameraActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        org.robolectric.RuntimeEnvironment.setQualifiers("w780dp-h360dp-land")
        val activity = open(extras.setClass(app, CustomCameraActivity::class.java), CustomCameraActivity::class.java)
        surfaceReady(activity)
        com.ralrevel.kotlin.modules.pricetool.touch(activity.findViewById(R.id.shutter_camera)!!)
        waitFor { activity.findViewById<android.view.View>(R.id.re_camere)!!.visibility == android.view.View.VISIBLE }
        return activity
    }

    @Test
    fun customCameraReturnsThePhotoItTookUnderItsIndex() {
        val activity = photoTaken(Intent().putExtra("maxindex", 1).putExtra("index", 0).putExtra("is_nav_mode", true).putExtra("no_mosaic", true))
        activity.findViewById<android.view.View>(R.id.takepickure_finish)!!.performClick()
        assertTrue(activity.isFinishing)
        val path = shadowOf(activity).resultIntent.getBundleExtra("path")!!.getString("0")!!
        waitFor { File(path).length() > 0 }
    }

    /** A photo taken, the app left and come back to: the photo is still shown, with 重拍 to take it again. */
    @Test
    fun customCameraStillShowsThePhotoTakenWhenTheUserComesBack() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = Robolectric.buildActivity(CustomCameraActivity::class.java, Intent(app, CustomCameraActivity::class.java).putExtra("maxindex", 1)).setup()
        val activity = camera.get()
        surfaceReady(activity)
        activity.findViewById<android.view.View>(R.id.take_pickure_ll)!!.performClick()
        waitFor { activity.findViewById<android.view.View>(R.id.take_pickure_ll)!!.visibility == android.view.View.GONE }
        camera.pause().stop().restart().start().resume()
        assertEquals(android.view.View.VISIBLE, activity.findViewById<android.view.View>(R.id.re_camere)!!.visibility)
    }

    /** One photo at a time: after a mosaic is left with 恢复, the shutter is there again to go on to the next photo. */
    @Test
    fun customCameraOneAtATimeKeepsTheShutterAfterTheMosaic() {
        val activity = photoTaken(Intent().putExtra("maxindex", 2).putExtra("isSingle", true))
        activity.findViewById<android.view.View>(R.id.add_mosaic)!!.performClick()
        activity.findViewById<android.view.View>(R.id.re_camere)!!.performClick()
        assertEquals(android.view.View.VISIBLE, activity.findViewById<android.view.View>(R.id.take_pickure_ll)!!.visibility)
    }

    /** One photo at a time, the shutter pressed past the last allowed photo and then 重拍: the deleted photo is not returned. */
    @Test
    fun customCameraOneAtATimeRetakeAfterTheLimitReturnsNoDeletedPhoto() {
        val activity = photoTaken(Intent().putExtra("maxindex", 1).putExtra("index", 1).putExtra("isSingle", true))
        com.ralrevel.kotlin.modules.pricetool.touch(activity.findViewById(R.id.take_next)!!)
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss()
        activity.findViewById<android.view.View>(R.id.re_camere)!!.performClick()
        activity.findViewById<android.view.View>(R.id.takepickure_finish)!!.performClick()
        assertEquals(null, shadowOf(activity).resultIntent?.getBundleExtra("path")?.getString("1"))
    }

    /** Guided, one photo at a time: 下一张 after the left front photo shows the guide of the right front one. */
    @Test
    fun customCameraGuidedShowsTheNextPhotosGuide() {
        val activity = photoTaken(Intent().putExtra("maxindex", 2).putExtra("index", 1).putExtra("isSingle", true).putExtra("is_nav_mode", true))
        com.ralrevel.kotlin.modules.pricetool.touch(activity.findViewById(R.id.take_next)!!)
        val guide = activity.findViewById<android.widget.ImageView>(R.id.index_img)!!.drawable
        assertEquals(R.drawable.pic_right_photo_index, shadowOf(guide).createdFromResId)
    }

    @Test
    fun tapToFocusAimsAtTheTappedCornerOfThePreview() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = open(Intent(app, CustomCameraActivity::class.java).putExtra("maxindex", 1), CustomCameraActivity::class.java)
        surfaceReady(activity)
        val layout = activity.findViewById<CameraLayout>(R.id.camera_container)!!
        shadowOf(layout.camera.parameters).setMaxNumFocusAreas(1)
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertEquals(Rect(-1000, -1000, -700, -700), layout.camera.parameters.focusAreas!![0].rect)
    }

    @Test
    fun vinCameraReturnsTheSavedPhoto() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = open(Intent(app, VinCameraActivity::class.java), VinCameraActivity::class.java)
        surfaceReady(activity)
        activity.findViewById<android.view.View>(R.id.camera)!!.performClick()
        waitFor { activity.findViewById<android.view.View>(R.id.sure)!!.visibility == android.view.View.VISIBLE }
        activity.findViewById<android.view.View>(R.id.sure)!!.performClick()
        assertTrue(activity.isFinishing)
        assertTrue(File(shadowOf(activity).resultIntent.getStringExtra("path")!!).length() > 0)
    }
}
