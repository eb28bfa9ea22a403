package com.ralrevel.kotlin.modules.seek_car

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chenenyu.router.Router
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.data.SeekCarItem
import com.ralrevel.price.R
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.open
import com.ralrevel.stubserver.texts
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** My seek-car rewards: only the rewards this user posted are listed, a row opens the reward's detail, and a withdrawn one is gone. */
@RunWith(HostRunner::class)
class MySeekCarTest {

    @get:Rule
    val serverRule = ServerRule()

    @Suppress("UNCHECKED_CAST")
    private fun rewards() = serverRule.server.store["seekcar.rewards"] as MutableMap<String, Map<String, Any>>

    private fun post(vin: String, plate: String, price: String) = HttpUtil.Builder("pro/v1/clue-reward/submit-reward")
        .Params("vin", vin).Params("car_number", plate).Params("price", price).Params("has_key", "1")
        .Obpost().toBlocking().first()

    @Test
    fun myRewardsAreListedAndOpenTheirDetail() {
        startAgreed()
        logInAs(serverRule.server, "13800000093")  // another user's reward, on the same phone
        post("LHGCR2F56K2012345", "粤B00001", "800")
        logInAs(serverRule.server, "13800000094")
        post("LFV3A23C7K3012345", "京A12345", "3000")
        post("WBA8E9G55JNU12345", "沪B67890", "5000")

        val intent = Router.build("seekCarList").getIntent(RuntimeEnvironment.getApplication())!!
        val activity = Robolectric.buildActivity(MySeekCarActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_seek_car)!!
        waitFor(Duration.ofMillis(100)) { list.list?.size == 2 }
        assertEquals(listOf("沪B67890", "京A12345"), list.list.map { (it as SeekCarItem).car_number })
        assertEquals("我的悬赏", activity.titleBar.title)

        val row = list.listView.adapter.getView(1, null, list.listView)
        row.performClick()
        val next = shadowOf(activity).nextStartedActivity
        val detail = Robolectric.buildActivity(SeekCarRewardDetailActivity::class.java, next).setup().get()
        val vin = detail.findViewById<TextView>(R.id.tv_car_vin)!!
        waitFor(Duration.ofMillis(100)) { vin.text.toString() == "LFV3A23C7K3012345" }
        assertEquals("3000元", detail.findViewById<TextView>(R.id.tv_reward_price)!!.text.toString())
        assertEquals("编辑", detail.findViewById<TextView>(R.id.tv_edit)!!.text.toString())
        assertEquals("我的悬赏车辆", detail.titleBar.title)
        assertEquals(listOf("车架号", "LFV3A23C7K3012345"), texts(vin.parent as View)) // each value beside its label
    }

    @Test
    fun aRewardWithdrawnLeavesTheList() {
        post("LFV3A23C7K3012345", "京A12345", "3000")
        post("WBA8E9G55JNU12345", "沪B67890", "5000")
        val activity = open<MySeekCarActivity>("seekCarList")
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_seek_car)!!
        waitFor(Duration.ofMillis(100)) { list.list?.size == 2 }
        list.listView.adapter.getView(0, null, list.listView).findViewById<View>(R.id.tv_seek_car_delete)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure)!!.performClick()
        waitFor(Duration.ofMillis(100)) { list.list?.size == 1 }
        assertEquals("京A12345", (list.list[0] as SeekCarItem).car_number)
        assertEquals(listOf("京A12345"), rewards().values.map { it["car_number"] })
    }

    @Test
    fun aFingerOnMyPostedRewardsRowOpensIt() {
        startAgreed()
        logInAs(serverRule.server, "13800000095")
        val seek = open<SeekCarListActivity>("seekCar").apply { findViewById<View>(R.id.v_post_seek)!!.performClick() }
        Robolectric.buildActivity(SeekCarVinActivity::class.java, shadowOf(seek).nextStartedActivity).setup().get().apply {
            findViewById<EditText>(R.id.et_vin)!!.setText("LFV3A23C7K3012345")
            findViewById<EditText>(R.id.et_price)!!.setText("800")
            findViewById<View>(R.id.tv_submit)!!.performClick()
            waitFor { isFinishing }
        }
        val activity = open<MySeekCarActivity>("seekCarList")
        val rows = activity.findViewById<RefreshLayout>(R.id.refresh_seek_car)!!.listView
        waitFor(Duration.ofMillis(100)) { rows.getChildAt(0)?.findViewById<View>(R.id.swipe_seek_car) != null }
        // down and up on the row, as a finger gives them: the swipe layout inside lets the tap through to the row
        val row = rows.getChildAt(0)
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { row.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, row.width / 2f, row.height / 2f, 0)) }
        assertEquals(SeekCarRewardDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }
}
