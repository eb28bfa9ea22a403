package com.ralrevel.kotlin.modules

import com.ralrevel.stubserver.texts
import com.ralrevel.stubserver.open
import com.ralrevel.stubserver.HostRunner
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.content.Intent
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import org.robolectric.Robolectric
import com.peldevia.retrofit.HttpUtil
import com.ralrevel.price.R
import com.ralrevel.stubserver.QueryPaths
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.ralrevel.stubserver.waitFor

/** Vehicle and person queries opened through the app's routes, against the server stand-in. */
@RunWith(HostRunner::class)
class QueryStartTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

    private fun Activity.click(id: Int) {
        findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Suppress("UNCHECKED_CAST")
    private fun orders() = (server.store[QueryPaths.ORDERS] as? List<Map<String, Any>>).orEmpty()

    @Test
    fun dishonestQueryPostsTheOrderWhichStopsUnpaid() {
        val activity = open<Activity>("dishonestQuery")
        activity.type(R.id.et_name, "张三")
        activity.type(R.id.et_id_card, "110101199003077777")
        activity.findViewById<CheckBox>(R.id.checkbox)!!.isChecked = true
        activity.click(R.id.tv_query)
        waitFor { orders().isNotEmpty() }
        val order = orders().single()
        assertEquals("22", order["business_type"])
        assertEquals("110101199003077777", order["id_no"])
        assertEquals(QueryPaths.UNPAID, order["status"])
        // its pay screen says whom it is about
        var pay: Intent? = null
        waitFor { pay = shadowOf(activity).nextStartedActivity; pay?.component?.className == OrderSureActivity::class.java.name }
        val sure = Robolectric.buildActivity(OrderSureActivity::class.java, pay).setup().get()
        waitFor { sure.model.orderInfo.value != null }
        assertEquals("张三", sure.findViewById<TextView>(R.id.tv_order_subtitle)!!.text.toString())
    }

    @Test
    fun dishonestOrderListShowsTheServersOrders() {
        HttpUtil.Builder("pro/v1/dishonest/create-order").Params("name", "李四").Params("id_no", "110101199003071234")
            .Obpost().toBlocking().first()
        val activity = open<Activity>("dishonestQueryHistory")
        waitFor { texts(activity.window.decorView).contains("李四") }
        assertTrue(texts(activity.window.decorView).contains("身份证号 110101199003071234"))
    }

    @Test
    fun phoneQueryChecksIdNameAndPhoneInTurn() {
        val activity = open<Activity>("phoneInfoQuery")
        activity.type(R.id.et_id_card, "11010119900307777")
        activity.click(R.id.tv_query)
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast())
        activity.type(R.id.et_id_card, "110101199003077777")
        activity.click(R.id.tv_query)
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
        activity.type(R.id.et_name, "张三")
        activity.type(R.id.et_phone, "1380013800")
        activity.click(R.id.tv_query)
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        assertTrue(orders().isEmpty())
    }
}
