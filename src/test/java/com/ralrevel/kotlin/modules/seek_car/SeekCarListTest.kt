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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.ralrevel.stubserver.waitFor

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
}
