package com.ralrevel.kotlin.modules.offline_check

import com.ralrevel.kotlin.modules.pricetool.touch
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.help.OfflineCheckDatabase
import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.OfflineCarCheckActivity
import com.ralrevel.price.data.db.OfflineCheckItem
import com.ralrevel.price.data.db.OfflineOrder
import com.ralrevel.price.util.SharedUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.chenenyu.router.Router
import com.google.android.material.tabs.TabLayout
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.modules.offline_check.order.OfflineNetOrder
import com.ralrevel.kotlin.modules.offline_check.order.OfflineOrderAddressActivity
import com.ralrevel.kotlin.modules.offline_check.order.OfflineOrderDetailActivity
import com.ralrevel.kotlin.modules.offline_check.order.OfflineOrderListActivity
import com.ralrevel.kotlin.modules.offline_check.order.OfflineOrderListFragment
import com.ralrevel.price.R
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.ralrevel.kotlin.modules.offline_check.order.TimeSelectorDialog

/** Inspection orders: listed by tab, a due order started from its detail, its stored check items and its rating. */
@RunWith(HostRunner::class)
class OfflineOrderScreensTest {

    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()

    @Suppress("UNCHECKED_CAST")
    private val orders get() = serverRule.server.store.getOrPut("inspections") { ArrayList<Map<String, Any>>() } as MutableList<Map<String, Any>>

    /** The form the server holds comes with the order list, as the app opens it. */
    private fun openListWithForm() {
        Robolectric.buildActivity(OfflineOrderListActivity::class.java, Router.build("inspection").getIntent(app)).setup()
        waitFor { OfflineCheckManager.offlineCheckConfig?.structure?.size == 3 }
        SharedUtil.putString(app, "common_id", "u1")
        OfflineCheckDatabase.daoSession.offlineOrderDao.insert(OfflineOrder().apply { orderId = "O9"; commonId = "u1" })
    }

    /** As OfflineBasicActivityTest: the start's HelpInitTask opens it, but a test's application may stop before it. */
    private fun bind(list: RecyclerView, position: Int) =
        list.adapter!!.let { a -> a.createViewHolder(list, a.getItemViewType(position)).also { a.bindViewHolder(it, position) }.itemView }

    @Test
    fun listsTheOpenOrdersAndOpensTheClickedOne() {
        // the inspector's orders the server holds: one to book, one booked
        val activity = Robolectric.buildActivity(OfflineOrderListActivity::class.java, Router.build("inspection").getIntent(app)).setup().get()
        val open = activity.supportFragmentManager.fragments.filterIsInstance<OfflineOrderListFragment>().first()
        val layout = open.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { layout.list.isNotEmpty() }
        assertEquals(listOf("J1", "J2"), layout.list.map { (it as OfflineNetOrder).orderId })
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)!!
        assertEquals("未完成（2）" to "已结束（0）", tabs.getTabAt(0)!!.text to tabs.getTabAt(1)!!.text)

        val row = (layout.adapter as ListViewAdapter<*>).getView(0, null, layout.listView)
        assertEquals("未预约", row.findViewById<TextView>(R.id.tv_comment)!!.text.toString())
        row.findViewById<View>(R.id.tv_100000)!!.performClick() // 复制客户电话
        waitFor { app.getSystemService(android.content.ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text == "13900000001" }
        row.performClick()
        val next = shadowOf(app).nextStartedActivity!!
        assertEquals(OfflineOrderDetailActivity::class.java.name, next.component!!.className)
        assertEquals("J1", next.getStringExtra("order_id"))
    }

    @Test
    fun eachInspectorStartsHisOwnOrderDueToday() {
        startAgreed()
        fun myOrders(tel: String): RefreshLayout {
            logInAs(serverRule.server, tel)
            val activity = Robolectric.buildActivity(OfflineOrderListActivity::class.java, Router.build("inspection").getIntent(app)).setup().get()
            val layout = activity.supportFragmentManager.fragments.filterIsInstance<OfflineOrderListFragment>().first().requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
            waitFor { layout.list.size == 2 }
            while (shadowOf(app).nextStartedActivity != null) Unit
            return layout
        }
        fun statuses(layout: RefreshLayout) = (0..1).map { (layout.adapter as ListViewAdapter<*>).getView(it, null, layout.listView).findViewById<TextView>(R.id.tv_order_status)!!.text.toString() }
        val mine = myOrders("13800000001")
        assertEquals(listOf("待出发", "待检测"), statuses(mine))
        (mine.adapter as ListViewAdapter<*>).getView(1, null, mine.listView).performClick()
        val detail = Robolectric.buildActivity(OfflineOrderDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor { ViewModelProvider(detail).get(OfflineOrderDetailActivity.ActViewModel::class.java).orderDetail.value != null }
        detail.findViewById<TextView>(R.id.tv_start)!!.performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(OfflineBasicActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val others = myOrders("13800000002")
        assertEquals(listOf("待出发", "待检测"), statuses(others)) // his own, not the one started
        assertEquals(emptyList<String>(), others.list.map { (it as OfflineNetOrder).orderId }.intersect(mine.list.map { (it as OfflineNetOrder).orderId }.toSet()).toList())
    }

    @Test
    fun aDueOrderIsStartedFromItsDetail() {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date())
        orders += mutableMapOf("order_id" to "D3", "status" to 3, "brand_id" to 2, "series_id" to 201, "brand_name" to "宝马",
            "series_name" to "3系", "appointment" to mapOf("date" to today, "time_id" to 1))
        val detail = Robolectric.buildActivity(OfflineOrderDetailActivity::class.java, Intent(app, OfflineOrderDetailActivity::class.java)
            .putExtra("order_id", "D3").putExtra("order_status", 3)).setup().get()
        val vm = ViewModelProvider(detail).get(OfflineOrderDetailActivity.ActViewModel::class.java)
        waitFor { vm.orderDetail.value != null }
        detail.findViewById<TextView>(R.id.tv_start)!!.apply { assertEquals("开始检测", text.toString()) }.performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(OfflineBasicActivity::class.java.name, next.component!!.className)
        assertEquals("D3" to 2, next.getStringExtra("order_id") to next.getIntExtra("brand_id", 0))
        assertEquals(4, orders.single { it["order_id"] == "D3" }["status"])
    }

    @Test
    fun storedCheckItemsAreCountedAndLeadToTheRating() {
        openListWithForm()
        OfflineCheckDatabase.daoSession.offlineCheckItemDao.insert(OfflineCheckItem().apply {
            orderId = "O9"; commonId = "u1"; lv1Id = "s1"; lv2Id = "p11"; type = "1"; lv2Values = "v11"; accidentDesc = "左前角划痕"
        })
        val check = Robolectric.buildActivity(OfflineCarCheckActivity::class.java,
            Intent(app, OfflineCarCheckActivity::class.java).putExtra("order_id", "O9")).setup().get()
        val types = check.findViewById<RecyclerView>(R.id.rvCheckTypes)!!
        assertEquals(listOf("1", "0", "0"), (0..2).map { bind(types, it).findViewById<TextView>(R.id.tv_check_type_count)!!.text.toString() })
        check.findViewById<View>(R.id.tv_submit)!!.performClick()
        val next = shadowOf(app).nextStartedActivity!!
        assertEquals(OfflineCarRankActivity::class.java.name, next.component!!.className)
        assertEquals("O9", next.getStringExtra("order_id"))
    }

    @Test
    fun aChosenRatingIsStoredAndShowsItsAccidentChecks() {
        openListWithForm()
        val rank = Robolectric.buildActivity(OfflineCarRankActivity::class.java,
            Intent(app, OfflineCarRankActivity::class.java).putExtra("order_id", "O9")).setup().get()
        bind(rank.findViewById(R.id.rv_rating)!!, 2).findViewById<View>(R.id.ll_rate)!!.performClick()
        assertEquals("3", OfflineCheckDatabase.daoSession.offlineOrderDao.loadAll().single { it.orderId == "O9" }.rating)
        assertEquals(View.VISIBLE, rank.findViewById<View>(R.id.ll_accidents)!!.visibility)
        assertEquals(3, rank.findViewById<RecyclerView>(R.id.rv_accidents)!!.adapter!!.itemCount)
    }

    @Test
    fun theAppointmentMapOpensTheAddress() {
        orders += mapOf("order_id" to "D5", "status" to 2, "title" to "宝马3系", "appointment" to mapOf("date" to "2026-12-20", "date_name" to "12月20日 上午",
            "lat" to 30.27, "lng" to 120.15, "location" to "杭州市西湖区文三路90号", "short_location" to "东部软件园"))
        val detail = Robolectric.buildActivity(OfflineOrderDetailActivity::class.java, Intent(app, OfflineOrderDetailActivity::class.java)
            .putExtra("order_id", "D5").putExtra("order_status", 2)).setup().get()
        val appointment = detail.supportFragmentManager.findFragmentByTag("fragment_appointment")!!.requireView()
        val address = appointment.findViewById<TextView>(R.id.tv_address)!!
        waitFor { address.text.isNotEmpty() }
        assertEquals("杭州市西湖区文三路90号" to "12月20日 上午", address.text.toString() to appointment.findViewById<TextView>(R.id.tv_time)!!.text.toString())
        appointment.findViewById<View>(R.id.map_view)!!.performClick()
        val next = shadowOf(app).nextStartedActivity!!
        assertEquals(OfflineOrderAddressActivity::class.java.name, next.component!!.className)

        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val page = Robolectric.buildActivity(OfflineOrderAddressActivity::class.java, next).setup().get()
        assertEquals(listOf("东部软件园", "杭州市西湖区文三路90号", "导航"), listOf(R.id.tv_address_name, R.id.tv_address_detail, R.id.tv_nav)
            .map { page.findViewById<TextView>(it)!!.text.toString() })
        page.findViewById<View>(R.id.fl_nav)!!.performClick()
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast())
    }

    /** The time sheet open as the phone turns: the detail made anew closes it, as its choice would reach no one. */
    @Test
    fun theTimeSheetClosesOnADetailMadeAnew() {
        val controller = Robolectric.buildActivity(OfflineOrderDetailActivity::class.java, Intent(app, OfflineOrderDetailActivity::class.java)
            .putExtra("order_id", "J1").putExtra("order_status", 2)).setup()
        waitFor { ViewModelProvider(controller.get()).get(OfflineOrderDetailActivity.ActViewModel::class.java).orderDetail.value != null }
        val appointment = controller.get().supportFragmentManager.findFragmentByTag("fragment_appointment")!!
        touch(appointment.requireView().findViewById(R.id.tv_select_time)!!)
        appointment.childFragmentManager.fragments.filterIsInstance<TimeSelectorDialog>().single()
        val detail = controller.recreate().get()
        waitFor { detail.supportFragmentManager.findFragmentByTag("fragment_appointment")!!.childFragmentManager.fragments.none { it is TimeSelectorDialog } }
    }

    @Test
    fun twoOrdersAreBookedAtOneTimeAndTheListShowsIt() {
        orders += mutableMapOf<String, Any>("order_id" to "D7", "status" to 2, "title" to "奥迪A4L", "customer_name" to "李四")
        fun book(id: String): TextView {
            val detail = Robolectric.buildActivity(OfflineOrderDetailActivity::class.java, Intent(app, OfflineOrderDetailActivity::class.java)
                .putExtra("order_id", id).putExtra("order_status", 2)).setup().get()
            val appointment = detail.supportFragmentManager.findFragmentByTag("fragment_appointment")!!
            val select = appointment.requireView().findViewById<View>(R.id.tv_select_time)!!
            waitFor { ViewModelProvider(detail).get(OfflineOrderDetailActivity.ActViewModel::class.java).orderDetail.value != null }
            touch(select)
            val sure = appointment.childFragmentManager.fragments.filterIsInstance<TimeSelectorDialog>().single().requireView().findViewById<TextView>(R.id.tv_sure)!!
            waitFor { sure.isClickable }
            touch(sure) // a finger: the sheet shows its confirm inside the window
            return appointment.requireView().findViewById(R.id.tv_time)!!
        }
        val slot = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date()) + " 09:00-12:00"
        val first = book("J1") // the order to book the server holds from the start
        waitFor { first.text.toString() == slot }
        // The second order's time is taken by the first: the app asks, and books it once confirmed.
        val second = book("D7")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure)!!.performClick()
        waitFor { second.text.toString() == slot }

        val activity = Robolectric.buildActivity(OfflineOrderListActivity::class.java, Router.build("inspection").getIntent(app)).setup().get()
        val layout = activity.supportFragmentManager.fragments.filterIsInstance<OfflineOrderListFragment>().first().requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { layout.list.size == 3 } // with the two the server holds
        val booked = layout.list.indices.filter { (layout.list[it] as OfflineNetOrder).orderId in listOf("J1", "D7") }
        assertEquals(listOf(slot, slot), booked.map { (layout.adapter as ListViewAdapter<*>).getView(it, null, layout.listView).findViewById<TextView>(R.id.tv_comment)!!.text.toString() })
    }
}
