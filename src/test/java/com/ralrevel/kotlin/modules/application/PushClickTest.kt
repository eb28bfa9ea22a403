package com.ralrevel.kotlin.modules.application

import android.content.Intent
import com.ralrevel.kotlin.push.PushActivity
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.price.modules.price.PriceHistoryActivity
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(HostRunner::class)
class PushClickTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun clickedPushOpensThePageItNames() {
        val app = RuntimeEnvironment.getApplication()
        startAgreed()
        val message = UMessage(JSONObject().put("msg_id", "m1").put("display_type", "custom").put("body", JSONObject())).apply {
            extra = hashMapOf("t" to "OPEN", "a" to "EVAL_HISTORY", "b" to "system_msg_pro")
        }
        (PushAgent.getInstance(app).notificationClickHandler as UmengNotificationClickHandler).dealWithCustomAction(app, message)
        assertEquals(PriceHistoryActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun vendorPushWithoutExtOpensTheMainScreen() {
        startAgreed()
        ShadowBuild.setManufacturer("HUAWEI")
        val intent = Intent(RuntimeEnvironment.getApplication(), PushActivity::class.java).putExtra("msg_id", "m1")
        val screen = Robolectric.buildActivity(PushActivity::class.java, intent).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
