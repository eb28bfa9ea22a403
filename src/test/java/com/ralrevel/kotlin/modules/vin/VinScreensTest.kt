package com.ralrevel.kotlin.modules.vin

import com.ralrevel.stubserver.HostRunner
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.chenenyu.router.Router
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.price.data.VinOrderInfo
import com.ralrevel.price.component.VinEditText
import com.ralrevel.stubserver.ServerRule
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
import java.time.Duration
import com.ralrevel.stubserver.waitFor

/** The VIN recognition screens: the VIN typed by hand, and the records of VIN orders. */
@RunWith(HostRunner::class)
class VinScreensTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    @Test
    fun typedVinIsCheckedAndGivenBack() {
        // VinRecognizer opens it with the photo whose VIN could not be read.
        val intent = Intent(RuntimeEnvironment.getApplication(), VinInputActivity::class.java).putExtra("path", "/sdcard/vin.jpg")
        val activity = Robolectric.buildActivity(VinInputActivity::class.java, intent).setup().get()
        val vin = activity.findViewById<VinEditText>(R.id.et_vin)!!
        val sure = activity.findViewById<View>(R.id.tv_sure)!!
        vin.setText("LSVAU2180N218329")
        sure.performClick()
        assertEquals("请输入正确车架号", ShadowToast.getTextOfLatestToast())

        vin.setText("LSVAU2180N2183294") // wrong check digit: the server refuses it
        ShadowToast.reset()
        sure.performClick()
        waitFor(Duration.ofMillis(100)) { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(activity.isFinishing)

        vin.setText("LSVAU218XN2183294")
        sure.performClick()
        waitFor(Duration.ofMillis(100)) { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("LSVAU218XN2183294", shadowOf(activity).resultIntent.getStringExtra("vin"))
    }

    @Test
    fun recordsListTheOrdersByStatus() {
        @Suppress("UNCHECKED_CAST")
        val orders = server.store["vin.orders"] as MutableList<Map<String, Any>>
        orders.add(mapOf("order_id" to "11", "vin" to "LSVAU218XN2183294", "status" to 1, "model_name" to "2022款 帕萨特", "canDelete" to true))
        orders.add(mapOf("order_id" to "12", "vin" to "LFV3A23C1J3000001", "status" to 3, "model_name" to "", "canDelete" to true))
        val intent = Router.build("vinRecord").getIntent(RuntimeEnvironment.getApplication())!!
        val activity = Robolectric.buildActivity(VinOrderActivity::class.java, intent).setup().get() as FragmentActivity
        val lists = { activity.supportFragmentManager.fragments.filterIsInstance<VinOrderFragment>()
            .associate { it.arguments!!.getString("type") to it.view!!.findViewById<RefreshLayout>(R.id.refresh_layout)!!.list } }
        waitFor(Duration.ofMillis(100)) { lists().size == 4 && lists()[""]?.size == 2 && lists()["2,3"]?.size == 1 && lists()["1"]?.size == 1 }
        assertEquals(listOf("11", "12"), lists()[""]!!.map { (it as VinOrderInfo).order_id })
        assertEquals("12", (lists()["2,3"]!![0] as VinOrderInfo).order_id)
        assertEquals("11", (lists()["1"]!!.single() as VinOrderInfo).order_id)
        assertTrue(lists()["-1,-2"]!!.isEmpty())
    }
}
