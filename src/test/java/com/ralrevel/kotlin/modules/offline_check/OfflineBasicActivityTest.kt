package com.ralrevel.kotlin.modules.offline_check

import com.ralrevel.stubserver.HostRunner
import android.content.Intent
import android.os.Looper
import android.view.View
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

    @Test
    fun anInspectionIsFilledInAndItsReportSent() {
        val app = RuntimeEnvironment.getApplication()
        SharedUtil.putString(app, "common_id", "u1")
        @Suppress("UNCHECKED_CAST")
        val orders = serverRule.server.store.getOrPut("inspections") { ArrayList<Any>() } as MutableList<Any>
        val order = mutableMapOf<String, Any>("order_id" to "O3", "status" to 4, "title" to "宝马3系")
        orders += order
        serverRule.server.store["platform.colors"] = listOf(mapOf("id" to 3, "name" to "白色"))
        serverRule.server.store["detection.config"] = mapOf("rating" to mapOf("lists" to listOf(mapOf("id" to 1, "name" to "A", "desc" to "优秀"))), "structure" to listOf<Any>())
        // The order list loads the inspection form, as the app opens it.
        Robolectric.buildActivity(OfflineOrderListActivity::class.java, com.chenenyu.router.Router.build("inspection").getIntent(app)).setup()
        waitFor { OfflineCheckManager.offlineCheckConfig != null }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.14
            extras = Bundle().apply { putString("city", "杭州市"); putString("address", "杭州市西湖区文三路90号") } }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        val screen = open("O3").get()

        val vin = screen.findViewById<EditText>(R.id.et_vin)!!
        vin.setText("LBV3A1C0ZM1234567")
        waitFor { ShadowToast.showedToast("车架号校验位错误") }
        vin.setText("LBV3A1C02M1234567")
        waitFor { GreenDaoHelp.getDaoSession().offlineOrderDao.loadAll().single { it.orderId == "O3" }.vin == "LBV3A1C02M1234567" }
        screen.findViewById<View>(R.id.ll_city)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(CityHelp.CITY_KEY, CityHelp.findCityByName("杭州")))
        screen.findViewById<View>(R.id.ll_color)!!.performClick()
        waitFor { shadowOf(app).latestPopupWindow != null }
        val colors = shadowOf(app).latestPopupWindow!!.contentView.findViewById<GridView>(R.id.gv_pop)!!
        colors.performItemClick(colors.adapter.getView(0, null, colors), 0, 0)
        screen.findViewById<EditText>(R.id.et_mile)!!.setText("3.5")
        screen.findViewById<View>(R.id.iv_pic)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val photos = (1..5).map { File(app.cacheDir, "car$it.jpg").apply { writeBytes(ByteArray(8)) }.path }
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("pathList", ArrayList(photos)))
        shadowOf(Looper.getMainLooper()).idle()

        while (shadowOf(app).nextStartedActivity != null) Unit
        screen.findViewById<View>(R.id.tv_submit)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure)!!.performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val checks = shadowOf(app).nextStartedActivity
        assertEquals(OfflineCarCheckActivity::class.java.name, checks.component!!.className)
        assertEquals(listOf("LBV3A1C02M1234567", "2", "201"), listOf(order["vin"], order["brand_id"], order["series_id"]))
        // Sent with the condition report asked for, the checks screen opens that report.
        val check = Robolectric.buildActivity(OfflineCarCheckActivity::class.java, checks).setup().get()
        check.titleBar.rightButton.apply { assertEquals("车况报告", text.toString()) }.performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val report = shadowOf(app).nextStartedActivity.getStringExtra("url")!!
        assertEquals(serverRule.server.url() + "h5/detectionComp?vin=LBV3A1C02M1234567", report)
        assertTrue(java.net.URL(report).readText().contains("车架号 LBV3A1C02M1234567"))

        // Rated and described, the pictures go up and the report is sent: the order is done.
        val rank = Robolectric.buildActivity(OfflineCarRankActivity::class.java, Intent(app, OfflineCarRankActivity::class.java).putExtra("order_id", "O3")).setup().get()
        val ratings = rank.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_rating)!!
        ratings.adapter!!.let { a -> a.createViewHolder(ratings, a.getItemViewType(0)).also { a.bindViewHolder(it, 0) }.itemView }.findViewById<View>(R.id.ll_rate)!!.performClick()
        rank.findViewById<EditText>(R.id.et_total_accident_desc)!!.setText("车况良好，无事故")
        rank.findViewById<View>(R.id.tv_submit)!!.performClick()
        Robolectric.buildIntentService(OfflineUploadService::class.java, shadowOf(app).nextStartedService).create().handleIntent()
        waitFor { order["status"] == 5 }
        assertEquals(listOf("A", "车况良好，无事故"), listOf(order["rating"], order["car_desc"]))
        assertTrue(java.net.URL(order["report_url"] as String).readText().contains("颜色 白色")) // the colour's name
        // Done, its detail no longer offers to change the time.
        val detail = Robolectric.buildActivity(OfflineOrderDetailActivity::class.java, Intent(app, OfflineOrderDetailActivity::class.java).putExtra("order_id", "O3").putExtra("order_status", 5)).setup().get()
        val tips = detail.supportFragmentManager.findFragmentByTag("fragment_appointment")!!.requireView().findViewById<View>(R.id.tv_tip2)!!
        waitFor { ViewModelProvider(detail).get(OfflineOrderDetailActivity.ActViewModel::class.java).orderDetail.value != null }
        assertFalse(tips.isShown)
    }
}
