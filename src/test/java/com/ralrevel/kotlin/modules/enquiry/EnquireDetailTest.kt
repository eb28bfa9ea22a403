package com.ralrevel.kotlin.modules.enquiry

import com.ralrevel.stubserver.HostRunner
import android.content.DialogInterface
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
}
