package com.ralrevel.kotlin.modules.enquiry

import com.branerio.library.RefreshLayout
import com.chenenyu.router.Router
import com.google.android.material.tabs.TabLayout
import com.ralrevel.price.R
import com.ralrevel.price.data.EnquiryInfo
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

/** My bids: the peers' cars the user bid on that are still on sale (not another bidder's), a row opening the car's enquiry detail. */
@RunWith(HostRunner::class)
class MyEnquiryBidTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun bidsOnSaleAreListedAndOpenTheirDetail() {
        @Suppress("UNCHECKED_CAST")
        val bids = serverRule.server.store["enquiry.bids"] as MutableList<MutableMap<String, Any>>
        bids.add(mutableMapOf("car_id" to "51", "model_name" to "2020款 帕萨特", "pic" to "", "price" to "12.5", "status" to "sale"))
        bids.add(mutableMapOf("car_id" to "52", "model_name" to "2019款 迈腾", "pic" to "", "price" to "14", "status" to "shelf"))
        bids.add(mutableMapOf("car_id" to "53", "model_name" to "2018款 宝来", "pic" to "", "price" to "8", "status" to "sale", "tel" to "13800000099"))
        val intent = Router.build("myBid").getIntent(RuntimeEnvironment.getApplication())!!
        val activity = Robolectric.buildActivity(MyEnquiryBidActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor(Duration.ofMillis(100)) { list.list?.size == 1 }
        assertEquals("51", (list.list[0] as EnquiryInfo).car_id.toString())
        assertEquals("下架(1)", activity.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.text.toString())
        list.recyclerView.measure(0, 0); list.recyclerView.layout(0, 0, 1000, 2000)
        list.recyclerView.getChildAt(0).performClick()
        waitFor(Duration.ofMillis(100)) { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(EnquireDetailAcitivty::class.java.name, next.component!!.className)
        assertEquals("51", next.getStringExtra("carid"))
    }
}
