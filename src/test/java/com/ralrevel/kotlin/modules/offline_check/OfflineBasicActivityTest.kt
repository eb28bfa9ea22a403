package com.ralrevel.kotlin.modules.offline_check

import com.ralrevel.stubserver.HostRunner
import android.content.Intent
import android.os.Looper
import android.view.View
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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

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
    fun theCarsColourIsPickedFromThePlatformsColours() {
        val app = RuntimeEnvironment.getApplication()
        SharedUtil.putString(app, "common_id", "u1")
        serverRule.server.store["platform.colors"] = mutableListOf(mapOf("id" to 1, "name" to "白色"), mapOf("id" to 2, "name" to "黑色"))
        val activity = open("O3").get()
        activity.findViewById<View>(R.id.ll_color)!!.performClick()
        waitFor { shadowOf(app).latestPopupWindow?.isShowing == true }
        val popup = shadowOf(app).latestPopupWindow.contentView
        assertEquals("选择颜色", popup.findViewById<TextView>(R.id.title)!!.text.toString())
        val grid = popup.findViewById<GridView>(R.id.gv_pop)!!
        grid.performItemClick(grid.adapter.getView(1, null, grid), 1, 1)
        assertEquals("黑色", activity.findViewById<TextView>(R.id.tv_color)!!.text.toString())
    }
}
