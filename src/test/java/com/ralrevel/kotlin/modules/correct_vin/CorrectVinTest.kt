package com.ralrevel.kotlin.modules.correct_vin

import com.ralrevel.stubserver.HostRunner
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chenenyu.router.Router
import com.ralrevel.price.R
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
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
import java.io.File
import java.net.URL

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

    @Test
    fun aNewOrdersReportWithItsFourPhotosIsSentAndShownAgain() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val vin = "LSVAU218XN2183294"
        val activity = open("vin" to vin, "order_id" to "9")
        activity.findViewById<EditText>(R.id.et_correct_desc)!!.setText("年款应为2021款")
        // the four photos, each taken from its slot's camera choice
        val photos = listOf(R.id.img_drive, R.id.img_car, R.id.img_controller, R.id.img_front).mapIndexed { i, slot ->
            val photo = File(app.cacheDir, "correct$i.jpg").apply { outputStream().use { Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
            activity.findViewById<View>(slot)!!.performClick()
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.ll_takepic)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra("pathList", arrayListOf(photo.path)))
            photo
        }
        val count = activity.findViewById<TextView>(R.id.tv_must_num)!!
        waitFor { count.text.toString() == "必传图片（已上传4/4张）" }
        activity.findViewById<View>(R.id.tv_apply)!!.performClick()
        waitFor { ShadowToast.showedToast("提交成功，审核通过后将发放奖励") }
        assertFalse(ShadowToast.showedToast("暂无纠错记录"))
        // the report keeps the server's addresses of the photos, which answer with the photos
        @Suppress("UNCHECKED_CAST")
        val report = (serverRule.server.store["vin.reports"] as Map<String, Map<String, Any>>)[vin]!!
        assertEquals(photos.map { it.readBytes().toList() },
            listOf("drive_licence_pic", "vehicle_licence_pic", "console_pic", "front_pic").map { URL(report[it] as String).readBytes().toList() })
        val again = open("vin" to vin, "order_id" to "9")
        waitFor { again.findViewById<EditText>(R.id.et_correct_desc)!!.text.toString() == "年款应为2021款" }
        assertEquals("必传图片（已上传4/4张）", again.findViewById<TextView>(R.id.tv_must_num)!!.text.toString())
    }
}
