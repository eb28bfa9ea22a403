package com.ralrevel.kotlin.modules.synccar

import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.chenenyu.router.Router
import com.ralrevel.price.R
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
import com.ralrevel.stubserver.waitFor

/** Sync cars: a number added with the code the server sent it is listed after the user's own. */
@RunWith(HostRunner::class)
class SyncCarTest {
    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun addsANumberWithItsCodeAndListsIt() {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(SyncCarActivity::class.java, Router.build("sync_car").getIntent(app)!!).setup()
        val list = controller.get().findViewById<ListView>(R.id.list_num)!!
        controller.get().findViewById<TextView>(R.id.tv_add_num)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(controller.get()).nextStartedActivity
        assertEquals(AddSyncNumActivity::class.java.name, next.component!!.className)

        val add = Robolectric.buildActivity(AddSyncNumActivity::class.java, next).setup().get()
        val phone = add.findViewById<EditText>(R.id.et_phone_num)!!
        val getCode = add.findViewById<TextView>(R.id.tv_get_code)!!
        phone.setText("1380013")
        assertFalse(getCode.isEnabled)
        phone.setText("13800138000")
        assertTrue(getCode.isEnabled)
        getCode.performClick()
        @Suppress("UNCHECKED_CAST")
        val codes = serverRule.server.store["carsource.syncCodes"] as Map<String, String>
        waitFor { getCode.text.startsWith("重新获取（") }
        assertFalse(phone.isEnabled)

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

        controller.pause().stop().start()
        waitFor { list.adapter.count > 2 }
        assertEquals("13800138000", list.adapter.getItem(2))   // row 0 is the header, row 1 the user's own number
    }
}
