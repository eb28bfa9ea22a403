package com.ralrevel.kotlin.modules.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import com.ralrevel.price.R
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.Observable
import java.io.File

/** Certification: the route the server's state picks, the progress and state screens it opens, and the picture crop. */
@RunWith(HostRunner::class)
class AuthScreensTest {

    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = serverRule.server.store

    private fun route(route: Observable<Intent>): Intent {
        var intent: Intent? = null
        route.subscribe { intent = it }
        waitFor { intent != null }
        return intent!!
    }

    @Test
    fun aCertificateInReviewShowsItsProgress() {
        store["cert.user_types"] = listOf(mapOf("id" to "1", "name" to "个人车商", "pic_type" to "2"), mapOf("id" to "3", "name" to "二手车经销商", "pic_type" to "1"))
        store["cert.user"] = mapOf("cert_status" to "1", "shop_name" to "好车行", "user_type" to "3", "location" to mapOf("prov_id" to 1, "city_id" to 1),
            "license_pic" to "l.jpg", "door_pic" to "")
        val progress = Robolectric.buildActivity(AuthProgressActivity::class.java, route(AuthRepository.fetchCertInfo(app))).setup().get()
        assertEquals("认证资料审核中", progress.findViewById<TextView>(R.id.auth_progress_type_desc)!!.text.toString())
        assertEquals("好车行" to "二手车经销商", progress.findViewById<TextView>(R.id.shopName)!!.text.toString() to
            progress.findViewById<TextView>(R.id.userType)!!.text.toString())
        assertEquals(View.GONE, progress.findViewById<View>(R.id.llShopInfo)!!.visibility)
    }

    @Test
    fun aPassedUserSeesTheStateOfTheCertificate() {
        store["cert.user_types"] = listOf(mapOf("id" to "1", "name" to "个人车商"))
        store["cert.user"] = mapOf("cert_status" to "2", "name" to "张三", "id_no" to "330102199001011234", "user_type" to "1")
        val intent = route(AuthHelper.getCertRoute(app))
        assertEquals(AuthStateActivity::class.java.name, intent.component!!.className)
        val state = Robolectric.buildActivity(AuthStateActivity::class.java, intent).setup().get()
        assertEquals("已通过", state.findViewById<TextView>(R.id.tv_user_state)!!.text.toString())
        val user = state.findViewById<AuthInfoView>(R.id.aiv_user)!!
        waitFor { user.childCount > 0 }
        assertEquals(View.GONE, state.findViewById<View>(R.id.fl_shop)!!.visibility)
    }

    @Test
    fun theEditedPictureIsReturnedAsAFile() {
        val source = File(app.cacheDir, "id.png")
        source.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val edit = Robolectric.buildActivity(EditAuthActivity::class.java,
            Intent(app, EditAuthActivity::class.java).putExtra("imagePath", source.path)).setup().visible().get()
        edit.findViewById<View>(R.id.tv_commit)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertTrue(File(shadowOf(edit).resultIntent.getStringExtra("path")!!).exists())
    }
}
