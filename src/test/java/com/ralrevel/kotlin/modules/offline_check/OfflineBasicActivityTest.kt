package com.ralrevel.kotlin.modules.offline_check

import com.ralrevel.stubserver.HostRunner
import android.content.Intent
import android.os.Looper
import android.view.View
import java.time.Duration
import androidx.lifecycle.ViewModelProvider
import com.ralrevel.kotlin.modules.offline_check.order.OfflineOrderDetailActivity
import android.widget.GridView
import android.widget.EditText
import android.widget.TextView
import com.ralrevel.kotlin.help.GreenDaoHelp
import com.ralrevel.kotlin.help.OfflineCheckDatabase
import com.ralrevel.price.R
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.OfflineCarCheckActivity
import com.ralrevel.kotlin.modules.offline_check.order.OfflineOrderListActivity
import org.robolectric.shadows.ShadowDialog
import androidx.recyclerview.widget.RecyclerView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.modules.offline_check.order.OfflineOrderListFragment
import com.ralrevel.kotlin.modules.pricetool.fromMine
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.stubserver.settled
import com.ralrevel.stubserver.started
import com.ralrevel.stubserver.texts
import java.io.File

/** Offline inspection keeps its order in the local database, per order and account. */
@RunWith(HostRunner::class)
class OfflineBasicActivityTest {

    @get:Rule
    val serverRule = ServerRule()

    /** The app's start opens the database (HelpInitTask); a test's application may stop before it. */
    private fun open(orderId: String) = Robolectric.buildActivity(OfflineBasicActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), OfflineBasicActivity::class.java).putExtra("order_id", orderId)
            .putExtra("brand_id", 2).putExtra("series_id", 201).putExtra("brand_name", "宝马").putExtra("series_name", "3系")).setup()

    @Test
    fun theTypedMileageIsStoredAndShownAgainAfterARestart() {
        SharedUtil.putString(RuntimeEnvironment.getApplication(), "common_id", "u1")
        val first = open("O1")
        val mile = first.get().findViewById<EditText>(R.id.et_mile)!!
        mile.setText("3.5")
        mile.onFocusChangeListener.onFocusChange(mile, false)
        first.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()

        OfflineCheckDatabase.initDatabase()
        val again = open("O1").get()
        assertEquals("3.5", again.findViewById<EditText>(R.id.et_mile)!!.text.toString())
        assertEquals("宝马 3系", again.findViewById<TextView>(R.id.tv_model)!!.text.toString())
        assertEquals(1, GreenDaoHelp.getDaoSession().offlineOrderDao.loadAll().count { it.orderId == "O1" })
    }

    @Test
    fun anOrderIsCheckedFieldByFieldBeforeSubmit() {
        SharedUtil.putString(RuntimeEnvironment.getApplication(), "common_id", "u1")
        val activity = open("O2").get()
        fun check(): String {
            assertFalse(OfflineCheckHelper.checkOrder(activity, "O2", inputs = ArrayList()))
            return ShadowToast.getTextOfLatestToast()
        }
        val dao = GreenDaoHelp.getDaoSession().offlineOrderDao
        val order = dao.loadAll().single { it.orderId == "O2" }
        order.vin = "LSVAU2180N210001"
        dao.update(order)
        assertEquals("请输入正确的车架号", check())
        order.vin = "LSVAU2180N2100012"; dao.update(order)
        assertEquals("请选择车牌所在地", check())
        order.provId = 1; order.cityId = 1; order.colorId = 3; order.mile = "0"; dao.update(order)
        assertEquals("请输入正确的行驶里程", check())
        order.mile = "2"; dao.update(order)
        assertEquals("请上传5张车辆图片", check())

        SharedUtil.putString(RuntimeEnvironment.getApplication(), "common_id", "u2")
        assertEquals("订单不存在", check())
    }

    /** A picture the upload sent is stored as sent: after a restart it still counts as uploaded, with its address. */
    @Test
    fun anUploadedPictureIsStoredAsSentAfterARestart() {
        val app = RuntimeEnvironment.getApplication()
        startAgreed()
        logInAs(serverRule.server, "13800000062")
        GreenDaoHelp.getDaoSession().offlineCarImgDao.insert(com.ralrevel.price.data.db.OfflineCarImg().apply {
            orderId = "O8"; commonId = com.ralrevel.kotlin.help.PopupHelper2.IdStore.commonId
            imgLocal = File(app.cacheDir, "car8.jpg").apply { writeBytes(ByteArray(8)) }.path
        })
        Robolectric.buildIntentService(OfflineUploadService::class.java, Intent(app, OfflineUploadService::class.java).putExtra("order_id", "O8")).create().handleIntent()
        waitFor { GreenDaoHelp.getDaoSession().offlineCarImgDao.loadAll().single { it.orderId == "O8" }.imgStatus == 1 }

        OfflineCheckDatabase.initDatabase()
        val stored = GreenDaoHelp.getDaoSession().offlineCarImgDao.loadAll().single { it.orderId == "O8" }
        assertEquals(1, stored.imgStatus)
        assertTrue(stored.imgRemote.isNotEmpty())
    }

    @Test
    fun anInspectionIsFilledInAndItsReportSent() {
        val app = RuntimeEnvironment.getApplication()
        startAgreed()
        logInAs(serverRule.server, "13800000061")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.14
            extras = Bundle().apply { putString("city", "杭州市"); putString("address", "杭州市西湖区文三路90号") } }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        // 我的 → 线下验车 → the order booked for today → 开始检测
        val list = fromMine(Robolectric.buildActivity(MainActivity::class.java).setup().get(), "线下验车") as OfflineOrderListActivity
        val rows = list.supportFragmentManager.fragments.filterIsInstance<OfflineOrderListFragment>().first().requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { rows.list.size == 2 && rows.listView.childCount >= rows.listView.headerViewsCount + 2 }
        touch(rows.listView.getChildAt(rows.listView.headerViewsCount + 1))
        val detail = Robolectric.buildActivity(OfflineOrderDetailActivity::class.java, started(OfflineOrderDetailActivity::class.java)).setup().get()
        val start = detail.findViewById<TextView>(R.id.tv_start)!!
        waitFor { ViewModelProvider(detail).get(OfflineOrderDetailActivity.ActViewModel::class.java).orderDetail.value != null }
        assertEquals("开始检测", start.text.toString())
        touch(detail.supportFragmentManager.fragments.filterIsInstance<OfflineOrderDetailActivity.InfoFragment>().single().requireView().findViewById(R.id.tv_contact)!!) // 复制客户电话
        waitFor { app.getSystemService(android.content.ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text == "13900000002" }
        touch(start)
        val screen = Robolectric.buildActivity(OfflineBasicActivity::class.java, started(OfflineBasicActivity::class.java)).setup().get()
        @Suppress("UNCHECKED_CAST")
        val order = (serverRule.server.store["inspections"] as List<Map<String, Any>>).single { it["order_id"] == screen.intent.getStringExtra("order_id") }

        val vin = screen.findViewById<EditText>(R.id.et_vin)!!
        vin.setText("LFM3A1C0ZM1234567")
        waitFor { ShadowToast.showedToast("车架号校验位错误") }
        vin.setText("LFM3A1C02M1234567")
        waitFor { GreenDaoHelp.getDaoSession().offlineOrderDao.loadAll().single { it.orderId == order["order_id"] }.vin == "LFM3A1C02M1234567" }
        touch(screen.findViewById(R.id.ll_city)!!)
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(CityHelp.CITY_KEY, CityHelp.findCityByName("杭州")))
        touch(screen.findViewById(R.id.ll_color)!!)
        waitFor { shadowOf(app).latestPopupWindow != null }
        val colors = shadowOf(app).latestPopupWindow!!.contentView.findViewById<GridView>(R.id.gv_pop)!!
        colors.performItemClick(colors.adapter.getView(0, null, colors), 0, 0)
        screen.findViewById<EditText>(R.id.et_mile)!!.setText("3.5")
        // Five photos from the camera by the add tile; one deleted by its mark, one more by the tile in the grid.
        fun photos(tile: View, vararg names: String) {
            touch(tile)
            shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra("pathList", ArrayList(names.map { File(app.cacheDir, "$it.jpg").apply { writeBytes(ByteArray(8)) }.path })))
            shadowOf(Looper.getMainLooper()).idle()
        }
        photos(screen.findViewById(R.id.iv_pic)!!, "car1", "car2", "car3", "car4", "car5")
        val pics = screen.findViewById<RecyclerView>(R.id.rv_pic)!!
        fun shown() = (0 until pics.childCount).map { pics.getChildAt(it) }.filter { it.findViewById<View>(R.id.iv_pic)!!.isShown }
        assertEquals("（已上传5张）" to 5, screen.findViewById<TextView>(R.id.tv_upload_number)!!.text.toString() to shown().size)
        touch(shown()[1].findViewById(R.id.iv_delete)!!)
        assertEquals(4, shown().size)
        photos((0 until pics.childCount).map { pics.getChildAt(it).findViewById<View>(R.id.ll_add_more)!! }.single { it.isShown }, "car6")
        assertEquals(5, shown().size)

        var sure: View? = null
        var round = 0 // touched again should the touch come before the screen has stored what 提交 checks
        waitFor(Duration.ofMillis(100)) { sure = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(R.id.sure); sure != null || run { if (round++ % 20 == 0) touch(screen.findViewById(R.id.tv_submit)!!); false } }
        touch(sure!!)
        val check = Robolectric.buildActivity(OfflineCarCheckActivity::class.java, started(OfflineCarCheckActivity::class.java)).setup().get()
        assertEquals("LFM3A1C02M1234567", order["vin"])
        // Sent with the condition report asked for, the checks screen opens that report.
        touch(check.titleBar.rightButton.apply { assertEquals("车况报告", text.toString()) })
        val report = started(com.ralrevel.price.activity.SimpleWebViewActivity::class.java).getStringExtra("url")!!
        assertEquals(serverRule.server.url() + "h5/detectionComp?vin=LFM3A1C02M1234567", report)
        assertTrue(java.net.URL(report).readText().contains("车架号 LFM3A1C02M1234567"))
        // A part opened by its name shows its results: one touched by its word is picked and counted beside its kind.
        val kinds = check.findViewById<RecyclerView>(R.id.rvCheckTypes)!!
        val items = check.findViewById<RecyclerView>(R.id.rvCheckItem)!!
        fun named(v: View, word: String): View? = if (v is TextView && v.text.toString() == word) v else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { named(g.getChildAt(it), word) } }
        assertTrue(texts(items).containsAll(listOf("外观", "前保险杠", "发动机盖", "左前翼子板"))) // one line a part
        touch(named(items, "前保险杠")!!)
        touch(settled { named(items, "划痕") })
        waitFor { kinds.getChildAt(0).findViewById<TextView>(R.id.tv_check_type_count)!!.text.toString() == "1" }
        // The part described by its field, as 提交 asks.
        val desc = settled { (0 until items.childCount).map { items.getChildAt(it).findViewById<EditText>(R.id.et_accident_desc) }.firstOrNull { it?.isShown == true } } as EditText
        touch(desc)
        desc.setText("左角划痕")
        // The checks' kinds beside them; 提交 opens the rating.
        touch(kinds.getChildAt(2).findViewById(R.id.rl_left_item)!!)
        touch(check.findViewById(R.id.tv_submit)!!)
        val rank = Robolectric.buildActivity(OfflineCarRankActivity::class.java, started(OfflineCarRankActivity::class.java)).setup().get()

        // Rated and described, the pictures go up and the report is sent: the order is done.
        val ratings = rank.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_rating)!!
        ratings.adapter!!.let { a -> a.createViewHolder(ratings, a.getItemViewType(0)).also { a.bindViewHolder(it, 0) }.itemView }.findViewById<View>(R.id.ll_rate)!!.performClick()
        rank.findViewById<EditText>(R.id.et_total_accident_desc)!!.setText("车况良好，无事故")
        rank.findViewById<View>(R.id.tv_submit)!!.performClick()
        Robolectric.buildIntentService(OfflineUploadService::class.java, shadowOf(app).nextStartedService).create().handleIntent()
        waitFor { order["status"] == 5 }
        assertEquals(listOf("A", "车况良好，无事故"), listOf(order["rating"], order["car_desc"]))
        val sent = java.net.URL(order["report_url"] as String).readText()
        assertTrue(sent, sent.contains("颜色 白色") && sent.contains("外观 前保险杠 划痕 左角划痕")) // the colour's name; the part checked, its result and words
        // Done, its detail no longer offers to change the time.
        val done = Robolectric.buildActivity(OfflineOrderDetailActivity::class.java, Intent(app, OfflineOrderDetailActivity::class.java).putExtra("order_id", order["order_id"] as String).putExtra("order_status", 5)).setup().get()
        val tips = done.supportFragmentManager.findFragmentByTag("fragment_appointment")!!.requireView().findViewById<View>(R.id.tv_tip2)!!
        waitFor { ViewModelProvider(done).get(OfflineOrderDetailActivity.ActViewModel::class.java).orderDetail.value != null }
        assertFalse(tips.isShown)
    }
}
