package com.ralrevel.kotlin.modules.synccar

import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.chenenyu.router.Router
import com.ralrevel.price.R
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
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
import com.ralrevel.stubserver.waitFor
import java.time.Duration

/** Sync cars: a number added with the code the server sent it is listed after the user's own. */
@RunWith(HostRunner::class)
class SyncCarTest {
    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun addsANumberWithItsCodeAndListsIt() {
        val app = RuntimeEnvironment.getApplication()
        startAgreed()
        logInAs(serverRule.server, "13800000095")
        @Suppress("UNCHECKED_CAST")
        val codes = serverRule.server.store["carsource.syncCodes"] as Map<String, String>
        /** The sync screen and its add page, the number typed in and its code asked for. */
        fun addPage(number: String): Pair<org.robolectric.android.controller.ActivityController<SyncCarActivity>, AddSyncNumActivity> {
            val controller = Robolectric.buildActivity(SyncCarActivity::class.java, Router.build("sync_car").getIntent(app)!!).setup()
            controller.get().findViewById<TextView>(R.id.tv_add_num)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(controller.get()).nextStartedActivity
            assertEquals(AddSyncNumActivity::class.java.name, next.component!!.className)
            val add = Robolectric.buildActivity(AddSyncNumActivity::class.java, next).setup().get()
            val phone = add.findViewById<EditText>(R.id.et_phone_num)!!
            phone.setText(number.take(7))
            assertFalse(add.findViewById<TextView>(R.id.tv_get_code)!!.isEnabled)
            phone.setText(number)
            add.findViewById<TextView>(R.id.tv_get_code)!!.performClick()
            waitFor { add.findViewById<TextView>(R.id.tv_get_code)!!.text.startsWith("重新获取（") }
            assertFalse(phone.isEnabled)
            return controller to add
        }
        fun listAfter(controller: org.robolectric.android.controller.ActivityController<SyncCarActivity>): List<Any> {
            controller.pause().stop().start()
            val list = controller.get().findViewById<ListView>(R.id.list_num)!!
            waitFor { list.adapter.count > 2 }
            return (2 until list.adapter.count).map { list.adapter.getItem(it) }   // row 0 is the header, row 1 the user's own number
        }
        val (controller, add) = addPage("13800138000")
        val code = add.findViewById<EditText>(R.id.et_auth_code)!!
        val sure = add.findViewById<TextView>(R.id.tv_add_num_sure)!!
        code.setText("000000".takeIf { it != codes["13800138000"] } ?: "111111")
        sure.performClick()
        waitFor { ShadowToast.showedToast("验证码错误") }
        assertFalse(add.isFinishing)           // a wrong code adds nothing
        code.setText(codes["13800138000"])
        assertTrue(sure.isEnabled)
        sure.performClick()
        waitFor { add.isFinishing }
        assertEquals(listOf("13800138000"), listAfter(controller))

        // another user lists only the number he added
        logInAs(serverRule.server, "13800000096")
        val (other, otherAdd) = addPage("13900139000")
        otherAdd.findViewById<EditText>(R.id.et_auth_code)!!.setText(codes["13900139000"])
        otherAdd.findViewById<TextView>(R.id.tv_add_num_sure)!!.performClick()
        waitFor { otherAdd.isFinishing }
        assertEquals(listOf("13900139000"), listAfter(other))
    }

    /** A code asked for again once the first 120 s ran out counts down again, the number and its button locked meanwhile. */
    @Test
    fun aCodeAskedAgainOnceTheCountdownEndedCountsDownAgain() {
        val app = RuntimeEnvironment.getApplication()
        startAgreed()
        logInAs(serverRule.server, "13800000097")
        val controller = Robolectric.buildActivity(SyncCarActivity::class.java, Router.build("sync_car").getIntent(app)!!).setup()
        controller.get().findViewById<TextView>(R.id.tv_add_num)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val add = Robolectric.buildActivity(AddSyncNumActivity::class.java, shadowOf(controller.get()).nextStartedActivity).setup().get()
        val phone = add.findViewById<EditText>(R.id.et_phone_num)!!
        val getCode = add.findViewById<TextView>(R.id.tv_get_code)!!
        phone.setText("13800138000")
        getCode.performClick()
        waitFor { getCode.text.startsWith("重新获取（") }
        // the 120 s run out (RxJava times its ticks by the machine's clock, so they come sparser as the looper's runs ahead)
        waitFor(Duration.ofMinutes(10)) { getCode.text.toString() == "重新获取" }
        assertTrue(phone.isEnabled && getCode.isEnabled)
        getCode.performClick()
        waitFor { !phone.isEnabled } // the code sent: the number is locked while the countdown runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(getCode.text.startsWith("重新获取（"))
    }
}
