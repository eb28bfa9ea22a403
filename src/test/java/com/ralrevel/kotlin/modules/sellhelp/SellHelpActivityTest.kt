package com.ralrevel.kotlin.modules.sellhelp

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chenenyu.router.Router
import com.google.gson.Gson
import com.ralrevel.price.data.sellhelp.SellHelpDetailInfo
import com.ralrevel.price.R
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
import java.time.Duration
import org.robolectric.shadows.ShadowToast

/** The app started on its 金融 tab (touched on the bottom bar): the tab, its page's text and the bridge the page's links call. */
internal fun tabPage(): Triple<com.ralrevel.price.activity.MainActivity, String, com.ralrevel.price.interfaces.JSInterface> {
    com.ralrevel.kotlin.modules.user.PrivacyConstants.setNeedShowPrivacy(RuntimeEnvironment.getApplication())
    val main = Robolectric.buildActivity(com.ralrevel.price.activity.MainActivity::class.java).setup().get()
    com.ralrevel.kotlin.modules.pricetool.touch(main.findViewById(R.id.loan)!!)
    val tab = main.supportFragmentManager.findFragmentByTag("tab1") as com.ralrevel.kotlin.modules.main.TabWebViewFragment
    val web = shadowOf(tab.requireView().findViewById<android.webkit.WebView>(R.id.web_view)!!)
    return Triple(main, java.net.URL(tab.webUrl).readText(), web.getJavascriptInterface("JSInterface") as com.ralrevel.price.interfaces.JSInterface)
}

/** Sell help: a price between the car's own and the guide price is sent, and the preview shows the cut. */
@RunWith(HostRunner::class)
class SellHelpActivityTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun aPriceWithinTheBoundsIsSentAndPreviewed() {
        val store = serverRule.server.store
        // a car the platform helps sell, as its page hands its id over
        val extras = Bundle().apply { putSerializable("extra_car_id", "S2") }
        val activity = Robolectric.buildActivity(SellHelpActivity::class.java,
            Router.build("helpsell").with(extras).getIntent(RuntimeEnvironment.getApplication())).setup().get()
        val desc = activity.findViewById<TextView>(R.id.car_desc)!!
        waitFor { desc.text.isNotEmpty() }
        assertEquals("8.60万", activity.findViewById<TextView>(R.id.car_price_real)!!.text.toString())

        val price = activity.findViewById<EditText>(R.id.car_price_sell)!!
        activity.findViewById<EditText>(R.id.car_sell_help_contact)!!.setText("13800000000")
        price.setText("13")
        activity.findViewById<View>(R.id.btn_share)!!.performClick()
        assertEquals("帮卖价必须小于指导价 12.98 万", ShadowToast.getTextOfLatestToast())
        price.setText("11")
        activity.findViewById<View>(R.id.btn_share)!!.performClick()
        val preview = activity.findViewById<TextView>(R.id.car_preview_de_price)!!
        waitFor { preview.text.isNotEmpty() }
        assertEquals("直降1.98万", preview.text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.car_preview_car_area)!!.text.contains("杭州"))
        @Suppress("UNCHECKED_CAST")
        val sent = (store["sellhelp"] as List<Map<String, Any>>).single()
        assertEquals(listOf("S2", "11", "13800000000"), listOf(sent["car_id"], sent["price"], sent["sell_tel"]))
        // the car's picture and the QR code, both served by the stand-in, go into the picture shared
        waitFor(Duration.ofMillis(100)) { shadowOf(activity).peekNextStartedActivityForResult() != null }
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivityForResult.intent.action)
        com.ralrevel.kotlin.modules.pricetool.touch(activity.findViewById<TextView>(R.id.tv_sell_help_agreement)!!) // 《帮卖协议》
        assertEquals(serverRule.server.url() + "h5/helpSellProtocol", com.ralrevel.stubserver.started(com.ralrevel.price.activity.SimpleWebViewActivity::class.java).getStringExtra("url"))
    }

    /** A car whose guide price is 面议 (0.00) takes a price above its own: it is sent. */
    @Test
    fun aCarOfNegotiableGuidePriceIsSentAtAPriceAboveItsOwn() {
        val store = serverRule.server.store
        @Suppress("UNCHECKED_CAST")
        (store["sellhelp.cars"] as MutableList<Map<String, Any>>).add(mapOf("car_id" to "S3", "model_name" to "本田雅阁 2018款 230TURBO 精英版",
            "orig_price" to "9.80", "model_price" to "0.00", "city_name" to "杭州", "car_city_name" to "杭州", "reg_date" to "2018-08", "mile" to "5.2"))
        val extras = Bundle().apply { putSerializable("extra_car_id", "S3") }
        val activity = Robolectric.buildActivity(SellHelpActivity::class.java,
            Router.build("helpsell").with(extras).getIntent(RuntimeEnvironment.getApplication())).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.car_desc)!!.text.isNotEmpty() }
        activity.findViewById<EditText>(R.id.car_sell_help_contact)!!.setText("13800000000")
        activity.findViewById<EditText>(R.id.car_price_sell)!!.setText("11")
        activity.findViewById<View>(R.id.btn_share)!!.performClick()
        @Suppress("UNCHECKED_CAST")
        waitFor { (store["sellhelp"] as List<Map<String, Any>>?)?.singleOrNull()?.get("price") == "11" }
    }

    /** The 金融 tab's page names 帮卖 of each car the platform helps sell: a link, run as the page's script runs it, opens its car's sell help. */
    @Test
    fun theTabPagesHelpSellLinkOpensItsCar() {
        val (main, page, bridge) = tabPage()
        val car = Regex("helpSell\\('([^']+)'\\)\">帮卖 丰田卡罗拉").find(page)!!.groupValues[1]
        bridge.jumpWithData("{\"url\":\"che300://open/native/helpsell\",\"data\":{\"car_id\":\"$car\",\"task_id\":\"\"}}")
        val sell = Robolectric.buildActivity(SellHelpActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitFor { sell.findViewById<TextView>(R.id.car_desc)!!.text.isNotEmpty() }
        assertEquals("8.60万", sell.findViewById<TextView>(R.id.car_price_real)!!.text.toString())
    }

    @Test
    fun thePreviewShowsTheCarItWasGiven() {
        val info = Gson().fromJson("""{"model_name":"宝马3系","reg_date":"2020-05","city_name":"杭州","model_price":"0.00"}""", SellHelpDetailInfo.Info::class.java)
        val app = RuntimeEnvironment.getApplication()
        val preview = Robolectric.buildActivity(SellHelpPreviewActivity::class.java,
            Intent(app, SellHelpPreviewActivity::class.java).putExtra("extra_car_info", info)).setup().get()
        assertEquals(listOf("宝马3系", "2020-05 上牌 | 杭州 ", "指导价 面议 "), listOf(R.id.car_preview_desc, R.id.car_preview_shangpai_time,
            R.id.car_preview_prefer_price).map { preview.findViewById<TextView>(it)!!.text.toString() })
        preview.findViewById<View>(R.id.btn_cancel)!!.performClick()
        assertTrue(preview.isFinishing)
    }

    @Test
    fun thePreviewShowsTheCarsHelpPriceAndItsCutFromTheGuidePrice() {
        val info = Gson().fromJson("""{"model_name":"宝马3系","price":"11","model_price":"12.98"}""", SellHelpDetailInfo.Info::class.java)
        val app = RuntimeEnvironment.getApplication()
        val preview = Robolectric.buildActivity(SellHelpPreviewActivity::class.java,
            Intent(app, SellHelpPreviewActivity::class.java).putExtra("extra_car_info", info)).setup().get()
        assertEquals(listOf("11 万元", "直降 1.98 万"), listOf(R.id.car_preview_help_price, R.id.car_preview_de_price)
            .map { preview.findViewById<TextView>(it)!!.text.toString() })
    }
}
