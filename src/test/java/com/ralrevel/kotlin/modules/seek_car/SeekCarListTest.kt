package com.ralrevel.kotlin.modules.seek_car

import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.chenenyu.router.Router
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.data.SeekCarItem
import com.ralrevel.price.R
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.ralrevel.stubserver.waitFor
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.stubserver.open
import org.robolectric.shadows.ShadowToast

/** The seek-car reward list: the rewards posted are shown, newest first. */
@RunWith(HostRunner::class)
class SeekCarListTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun listShowsThePostedRewards() {
        @Suppress("UNCHECKED_CAST")
        val rewards = serverRule.server.store["seekcar.rewards"] as MutableMap<String, Map<String, Any>>
        rewards["21"] = mapOf("reward_id" to "21", "title" to "大众 帕萨特", "car_number" to "京A12345", "price" to "2000")
        rewards["22"] = mapOf("reward_id" to "22", "title" to "宝马 3系", "car_number" to "沪B67890", "price" to "5000")
        val intent = Router.build("seekCar").getIntent(RuntimeEnvironment.getApplication())!!
        val activity = Robolectric.buildActivity(SeekCarListActivity::class.java, intent).setup().get() as FragmentActivity
        val list = { activity.findViewById<RefreshLayout>(R.id.refresh_layout)?.list }
        waitFor(Duration.ofMillis(100)) { list()?.size == 2 }
        assertEquals(listOf("22", "21"), list()!!.map { (it as SeekCarItem).reward_id })
        assertEquals("5000", (list()!![0] as SeekCarItem).price)
    }

    @Test
    fun rewardsPostedFromTheListShowTheirTimeAndThePriceFilterNarrowsThem() {
        val app = RuntimeEnvironment.getApplication()
        SharedUtil.putString(app, "userid", "7")
        val toPost = open<SeekCarListActivity>("seekCar").let { a ->
            a.findViewById<View>(R.id.v_post_seek)!!.performClick()
            shadowOf(a).nextStartedActivity
        }
        fun post(vin: String, price: String) = Robolectric.buildActivity(SeekCarVinActivity::class.java, toPost).setup().get().apply {
            findViewById<EditText>(R.id.et_vin)!!.setText(vin)
            findViewById<EditText>(R.id.et_price)!!.setText(price)
            findViewById<View>(R.id.tv_submit)!!.performClick()
        }
        post("LFV3A23C7K301234", "800")
        assertEquals("请输入17位车架号", ShadowToast.getTextOfLatestToast())
        for ((vin, price) in listOf("LFV3A23C7K3012345" to "800", "WBA8E9G55JNU12345" to "5000")) post(vin, price).also { waitFor { it.isFinishing } }

        // the list loads twice as it starts (set-up and resume): both answers land before a filter is picked
        val path = "pro/v1/clue-reward/reward-list"
        val answered = java.util.concurrent.atomic.AtomicInteger()
        serverRule.server.handler(path).let { h -> serverRule.server.register(path) { r -> h.handle(r).also { answered.incrementAndGet() } } }
        val activity = open<SeekCarListActivity>("seekCar")
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor(Duration.ofMillis(100)) { list.list?.size == 2 && answered.get() == 2 }
        repeat(10) { Thread.sleep(30); shadowOf(Looper.getMainLooper()).idle() }
        val time = list.listView.adapter.getView(0, null, list.listView).findViewById<TextView>(com.peldevia.amoycar.R.id.tv_time)!!.text.toString()
        assertTrue(time, time.matches(Regex("发布时间：\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")))
        waitFor { activity.findViewById<View>(R.id.cv_price)!!.hasOnClickListeners() } // once the filters are served
        activity.findViewById<View>(R.id.cv_price)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val options = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.list_view)!!
        options.adapter.getView(3, null, options).performClick() // 3000元以上
        waitFor(Duration.ofMillis(100)) { list.list?.size == 1 }
        assertEquals("5000", (list.list[0] as SeekCarItem).price)
    }
}
