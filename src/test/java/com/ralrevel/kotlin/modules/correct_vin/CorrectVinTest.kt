package com.ralrevel.kotlin.modules.correct_vin

import com.ralrevel.stubserver.HostRunner
import android.content.Intent
import android.view.View
import android.widget.EditText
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
import org.robolectric.shadows.ShadowToast

/** The VIN correction (reward) screen: it needs a VIN and an order, a description and the four photos. */
@RunWith(HostRunner::class)
class CorrectVinTest {

    @get:Rule
    val serverRule = ServerRule()

    private fun open(vararg extras: Pair<String, String>): CorrectVinActivity {
        val intent: Intent = Router.build("correct_reward").getIntent(RuntimeEnvironment.getApplication())!!
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(CorrectVinActivity::class.java, intent).setup().get()
    }

    @Test
    fun reportNeedsOrderDescriptionAndPhotos() {
        assertTrue(open("vin" to "LSVAU218XN2183294").isFinishing)

        val activity = open("vin" to "LSVAU218XN2183294", "order_id" to "7")
        assertFalse(activity.isFinishing)
        assertEquals("LSVAU218XN2183294", activity.findViewById<TextView>(R.id.tv_vin)!!.text.toString())
        val apply = activity.findViewById<View>(R.id.tv_apply)!!
        apply.performClick()
        assertEquals("请填写纠错内容", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.et_correct_desc)!!.setText("年款应为2021款")
        apply.performClick()
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast())
        @Suppress("UNCHECKED_CAST")
        assertTrue((serverRule.server.store["vin.reports"] as Map<String, Any>).isEmpty())
    }
}
