package com.ralrevel.kotlin.modules.enquiry

import com.ralrevel.kotlin.modules.auth.certify
import com.ralrevel.stubserver.HostRunner
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.chenenyu.router.Router
import com.branerio.library.RefreshLayout
import com.google.android.material.tabs.TabLayout
import com.ralrevel.price.data.EnquiryInfo
import com.ralrevel.price.R
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.ralrevel.stubserver.waitFor
import com.ralrevel.kotlin.modules.cars.PostCarActivity
import com.ralrevel.kotlin.modules.cars.PostCarSuccessActivity
import com.ralrevel.kotlin.modules.cars.passatCar
import com.ralrevel.kotlin.modules.cars.postUsedCar
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.stubserver.open
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.ralrevel.kotlin.data.CarCountInfo
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import androidx.recyclerview.widget.RecyclerView

/** The user's wholesale cars (enquiries) by tab, and a car's detail where its owner changes the asking price. */
@RunWith(HostRunner::class)
class EnquireDetailTest {

    @get:Rule
    val serverRule = ServerRule()

    private fun View.editText(): EditText? = this as? EditText
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).editText() } }

    @Test
    fun ownerChangesThePrice() {
        @Suppress("UNCHECKED_CAST")
        val mine = serverRule.server.store["enquiry.mine"] as MutableList<MutableMap<String, Any>>
        mine.add(mutableMapOf("car_id" to 5, "brand_name" to "大众", "series_name" to "帕萨特", "price" to "10.5",
            "mile_age" to "3", "bid_count" to "2", "is_owner" to true))
        val intent = Router.build("enquiry_detail").getIntent(RuntimeEnvironment.getApplication())!!.putExtra("carid", "5")
        val activity = Robolectric.buildActivity(EnquireDetailAcitivty::class.java, intent).setup().get()
        val price = activity.findViewById<TextView>(R.id.tv_price)!!
        waitFor(Duration.ofMillis(100)) { price.text.toString() == "10.5万" }
        assertEquals("大众 帕萨特", activity.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("修改价格", activity.findViewById<TextView>(R.id.tv_bid)!!.text.toString())

        val change = { value: String ->
            activity.findViewById<View>(R.id.ll_bid)!!.performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.window!!.decorView.editText()!!.setText(value)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        ShadowToast.reset()
        change("abc")
        waitFor(Duration.ofMillis(100)) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请输入正确的价格", ShadowToast.getTextOfLatestToast())
        assertEquals("10.5", mine[0]["price"])

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        change("9.8")
        waitFor(Duration.ofMillis(100)) { price.text.toString() == "9.8万" }
        assertEquals("9.8", mine[0]["price"])
    }

    @Test
    fun myEnquiriesAreListedBySaleAndShelf() {
        @Suppress("UNCHECKED_CAST")
        val mine = serverRule.server.store["enquiry.mine"] as MutableList<MutableMap<String, Any>>
        mine.add(mutableMapOf("car_id" to "1", "model_name" to "2020款 帕萨特", "pic" to ""))
        mine.add(mutableMapOf("car_id" to "2", "model_name" to "2019款 迈腾", "pic" to "", "status" to "shelf"))
        mine.add(mutableMapOf("car_id" to "3", "model_name" to "2021款 卡罗拉", "pic" to "", "status" to "sale"))
        val intent = Router.build("wholeSaleCarList").getIntent(RuntimeEnvironment.getApplication())!!
        val activity = Robolectric.buildActivity(MyEnquiryActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)!!
        waitFor(Duration.ofMillis(100)) { list.list?.size == 2 }
        assertEquals(listOf("1", "3"), list.list.map { (it as EnquiryInfo).car_id })
        assertEquals("下架(1)", tabs.getTabAt(1)!!.text.toString())
        tabs.getTabAt(1)!!.select()
        waitFor(Duration.ofMillis(100)) { list.list?.size == 1 }
        assertEquals("2", (list.list[0] as EnquiryInfo).car_id)
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun tap(v: View) { v.performClick(); shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun anotherDealersCarOfTheWholesaleListOpensItsDetail() {
        @Suppress("UNCHECKED_CAST")
        val peers = serverRule.server.store["price.peer.sales"] as MutableList<Map<String, Any>>
        peers.add(mapOf("car_id" to "71", "brand_id" to "5", "series_id" to "501", "model_name" to "2020款 帕萨特", "price" to "16", "priceDesc" to "16万", "pic" to ""))
        peers.add(mapOf("car_id" to "72", "brand_id" to "5", "series_id" to "502", "model_name" to "2019款 迈腾", "price" to "14", "priceDesc" to "14万", "pic" to ""))
        val activity = open<EnquiryListActivity>("enquiry")
        val list = activity.supportFragmentManager.fragments.firstNotNullOf { it.view?.findViewById<RefreshLayout>(R.id.refresh_layout) }
        waitFor(Duration.ofMillis(100)) { list.list?.size == 2 }
        val rv = list.recyclerView
        val p = (list.adapter as com.peldevia.adapterlibrary.adapter.RBAdapter<*>).headers.size + 1
        val row = rv.adapter!!.createViewHolder(rv, rv.adapter!!.getItemViewType(p)).also { rv.adapter!!.bindViewHolder(it, p) }.itemView
        row.findViewById<View>(R.id.rl_content)!!.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(EnquireDetailAcitivty::class.java.name to "72", next.component!!.className to next.getStringExtra("carid"))
        val detail = Robolectric.buildActivity(EnquireDetailAcitivty::class.java, next).setup().get()
        val price = detail.findViewById<TextView>(R.id.tv_price)!!
        waitFor(Duration.ofMillis(100)) { price.text.toString() == "14万" }
        assertEquals("2019款 迈腾", detail.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("出价记录", detail.findViewById<TextView>(R.id.tv_bid)!!.text.toString())
    }

    @Test
    fun carsPostedFromTheListAreMyWholesaleCarsAndTheSuccessPageOpensOne() {
        SharedUtil.putString(app, "userid", "7")
        certify()
        val list = open<EnquiryListActivity>("enquiry")
        tap(list.findViewById(R.id.v_post_new)!!)
        waitFor(Duration.ofMillis(100)) { shadowOf(list).peekNextStartedActivity() != null }
        val toPost = shadowOf(list).nextStartedActivity
        assertEquals(PostCarActivity::class.java.name, toPost.component!!.className)
        var success: Intent? = null
        for ((car, price) in listOf("\"series_id\":501,\"series_name\":\"帕萨特\",\"model_id\":50101,\"model_name\":\"2020款 280TSI 商务版\"" to "16.8",
                "\"series_id\":201,\"series_name\":\"宝马3系\",\"model_id\":20102,\"model_name\":\"2019款 320i 运动套装\"" to "22.5")) {
            success = shadowOf(postUsedCar(toPost, car, price)).nextStartedActivity
        }
        val mine = Robolectric.buildActivity(MyEnquiryActivity::class.java, Router.build("wholeSaleCarList").getIntent(app)!!).setup().get()
        val cars = mine.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor(Duration.ofMillis(100)) { cars.list?.size == 2 }
        assertEquals(listOf("2019款 320i 运动套装", "2020款 280TSI 商务版"), cars.list.map { (it as EnquiryInfo).model_name })

        val page = Robolectric.buildActivity(PostCarSuccessActivity::class.java, success).setup().get()
        tap(page.findViewById(R.id.tv_look_enquiry)!!)
        val detail = Robolectric.buildActivity(EnquireDetailAcitivty::class.java, shadowOf(page).nextStartedActivity).setup().get()
        val price = detail.findViewById<TextView>(R.id.tv_price)!!
        waitFor(Duration.ofMillis(100)) { price.text.toString() == "22.5万" }
        assertEquals("宝马3系 2019款 320i 运动套装", detail.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("修改价格", detail.findViewById<TextView>(R.id.tv_bid)!!.text.toString())
    }

    /** Logs tel in; 我的 then shows his car counts: retail, wholesale, new. */
    private fun logInAndSeeMyCarCounts(tel: String, vararg counts: String) {
        logInAs(serverRule.server, tel)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("page", "4")).setup().get()
        val cars = main.findViewById<RecyclerView>(R.id.rv_my_cars)!!
        waitFor { (cars.adapter as RBAdapter<*>?)?.data?.map { (it as CarCountInfo).content } == counts.toList() }
    }

    @Test
    fun aDealersWholesaleCarIsHisOwnAndAnotherDealersPeerCar() {
        startAgreed()
        logInAndSeeMyCarCounts("13800000061", "0", "0", "0")
        certify()
        postUsedCar(Router.build("release_car").getIntent(app)!!,
                "\"series_id\":501,\"series_name\":\"帕萨特\",\"model_id\":50101,\"model_name\":\"2020款 280TSI 商务版\"", "16.8")
        logInAndSeeMyCarCounts("13800000061", "1", "1", "0")

        // the other dealer has no wholesale car of his own, and finds the first's among his peers'
        logInAndSeeMyCarCounts("13800000062", "0", "0", "0")
        val list = open<EnquiryListActivity>("enquiry")
        val peers = list.supportFragmentManager.fragments.firstNotNullOf { it.view?.findViewById<RefreshLayout>(R.id.refresh_layout) }
        waitFor(Duration.ofMillis(100)) { peers.list?.size == 1 }
        val car = peers.list[0] as com.ralrevel.price.data.BookCarInfo
        assertEquals("2020款 280TSI 商务版" to "16.8万", car.model_name to car.priceDesc)
        val intent = Router.build("enquiry_detail").getIntent(app)!!.putExtra("carid", car.car_id)
        val detail = Robolectric.buildActivity(EnquireDetailAcitivty::class.java, intent).setup().get()
        waitFor(Duration.ofMillis(100)) { detail.findViewById<TextView>(R.id.tv_price)!!.text.toString() == "16.8万" }
        assertEquals("出价记录", detail.findViewById<TextView>(R.id.tv_bid)!!.text.toString())
        // 联系车商 dials the dealer who posted it
        detail.findViewById<View>(R.id.ll_action)!!.performClick()
        assertEquals(Intent.ACTION_DIAL to "tel:13800000061", shadowOf(detail).nextStartedActivity.let { it.action to it.dataString })
    }

    @Test
    fun aDealerTakesOffRepublishesAndDeletesHisWholesaleCarsAndAnotherCannot() {
        startAgreed()
        logInAs(serverRule.server, "13800000063")
        certify()
        for (car in listOf(passatCar, "\"series_id\":201,\"series_name\":\"宝马3系\",\"model_id\":20102,\"model_name\":\"2019款 320i 运动套装\""))
            postUsedCar(Router.build("release_car").getIntent(app)!!, car, "16.8")
        val mine = Robolectric.buildActivity(MyEnquiryActivity::class.java, Router.build("wholeSaleCarList").getIntent(app)!!).setup().get()
        val cars = mine.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        val act = { id: Int, left: Int ->
            cars.recyclerView.let { rv -> rv.adapter!!.createViewHolder(rv, rv.adapter!!.getItemViewType(0)).also { rv.adapter!!.bindViewHolder(it, 0) }.itemView }.findViewById<View>(id)!!.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure)!!.performClick()
            waitFor(Duration.ofMillis(100)) { cars.list?.size == left }
        }
        waitFor(Duration.ofMillis(100)) { cars.list?.size == 2 }
        val bmw = (cars.list[0] as EnquiryInfo).car_id
        act(R.id.tv_down, 1)
        act(R.id.tv_down, 0)
        mine.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.select()
        waitFor(Duration.ofMillis(100)) { cars.list?.size == 2 }
        act(R.id.tv_post, 1) // the 宝马 published again
        act(R.id.tv_delete, 0)
        mine.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(0)!!.select()
        waitFor(Duration.ofMillis(100)) { cars.list?.map { (it as EnquiryInfo).model_name } == listOf("2019款 320i 运动套装") }

        // another dealer's request to take it off sale is refused
        logInAs(serverRule.server, "13800000064")
        val others = Robolectric.buildActivity(MyEnquiryActivity::class.java, Router.build("wholeSaleCarList").getIntent(app)!!).setup().get()
        waitFor(Duration.ofMillis(100)) { others.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(0)!!.text == "在售(0)" }
        ShadowToast.reset()
        others.updateSaleStatus(bmw, 20, -1)
        waitFor { ShadowToast.showedToast("只能修改自己的车辆") }
    }
}
