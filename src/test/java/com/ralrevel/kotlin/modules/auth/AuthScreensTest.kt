package com.ralrevel.kotlin.modules.auth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.chenenyu.router.Router
import com.ralrevel.kotlin.component.NameAuthPhotoView
import com.ralrevel.kotlin.modules.cars.PostCarActivity
import com.ralrevel.kotlin.modules.cars.PostUserCarFragment
import com.ralrevel.kotlin.modules.cars.postUsedCar
import com.ralrevel.price.R
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.price.component.ZoomImageView
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.stubserver.started
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.texts
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import rx.Observable
import java.io.File
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.MessageListActivity

/**
 * Certifies the user logged in on the certificate form (both ID photos taken, a name, a type) and returns the state
 * screen it goes on to, which shows the certificate in review; the server's review passes it after that.
 */
internal fun certify(): AuthStateActivity {
    val app = RuntimeEnvironment.getApplication()
    var route: Intent? = null
    AuthHelper.getCertRoute(app).subscribe { route = it }
    waitFor { route != null }
    val form = Robolectric.buildActivity(UserAuthActivity::class.java, route).setup().get()
    waitFor { form.userTypes.isNotEmpty() }
    for ((i, slot) in listOf(R.id.photo1, R.id.photo2).withIndex()) {
        val photo = File(app.cacheDir, "id$i.jpg").apply { outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        form.findViewById<View>(slot)!!.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.ll_takepic)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("pathList", arrayListOf(photo.path)))
    }
    form.findViewById<EditText>(R.id.et_name)!!.setText("张三")
    form.findViewById<EditText>(R.id.et_id_number)!!.setText("330102199001011234")
    form.findViewById<View>(R.id.type_layout)!!.performClick()
    val types = shadowOf(app).latestPopupWindow.contentView.findViewById<GridView>(R.id.gv_pop)!!
    types.adapter.getView(0, null, types).findViewById<View>(R.id.pop_item_tv)!!.performClick()
    form.findViewById<View>(R.id.next)!!.performClick()
    val state = Robolectric.buildActivity(AuthStateActivity::class.java, com.ralrevel.stubserver.started(AuthStateActivity::class.java)).setup().get() // past any screen started before it
    shadowOf(app).clearNextStartedActivities() // the camera's, taken: the caller's next screens come after
    return state
}

/** The user logged in sends the shop-name form (个人车商: the ID card only) as [name]; it is in review, and passed once asked again. */
internal fun shopNamed(name: String) {
    val app = RuntimeEnvironment.getApplication()
    fun route(route: Observable<Intent>): Intent {
        var intent: Intent? = null
        route.subscribe { intent = it }
        waitFor { intent != null }
        return intent!!
    }
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val form = Robolectric.buildActivity(UserAuthActivityNew::class.java, route(AuthRepository.fetchCertInfo(app))).setup().get()
    form.findViewById<EditText>(R.id.etUsername)!!.setText(name)
    form.findViewById<View>(R.id.userType)!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val types = shadowOf(app).latestPopupWindow.contentView.findViewById<GridView>(R.id.gv_pop)!!
    types.adapter.getView(0, null, types).findViewById<View>(R.id.pop_item_tv)!!.performClick() // 个人车商: the ID card only
    form.findViewById<TextView>(R.id.tvUserLoc)!!.text = "北京"
    val id = form.findViewById<NameAuthPhotoView>(R.id.viewId)!!
    id.getImg().performClick()
    shadowOf(Looper.getMainLooper()).idle()
    (form.supportFragmentManager.findFragmentByTag("PhotoSelDialog") as DialogFragment).requireView().findViewById<View>(R.id.tv_photograph)!!.performClick()
    shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK,
        Intent().putStringArrayListExtra("pathList", arrayListOf(File(app.cacheDir, "id.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }.path)))
    waitFor { id.photoChecked }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
    form.findViewById<View>(R.id.tvNameAuthSubmit)!!.performClick()
    started(AuthProgressActivity::class.java) // in review; its next ask passes it
    route(AuthRepository.fetchCertInfo(app))
    shadowOf(app).clearNextStartedActivities()
}

/** Certification: the route the server's state picks, the progress and state screens it opens, and the picture crop. */
@RunWith(HostRunner::class)
class AuthScreensTest {

    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = serverRule.server.store

    /** A certificate as the stand-in keeps it: the user's own, here the logged-out one's (tel ""). */
    private fun own(vararg cert: Pair<String, Any>) = mutableMapOf("" to mapOf(*cert))
    private fun own(kind: String) = (store[kind] as Map<*, *>)[""] as Map<*, *>

    private fun route(route: Observable<Intent>): Intent {
        var intent: Intent? = null
        route.subscribe { intent = it }
        waitFor { intent != null }
        return intent!!
    }

    @Test
    fun aCertificateInReviewShowsItsProgress() {
        store["cert.user_types"] = listOf(mapOf("id" to "1", "name" to "个人车商", "pic_type" to "2"), mapOf("id" to "3", "name" to "二手车经销商", "pic_type" to "1"))
        store["cert.user"] = own("cert_status" to "1", "shop_name" to "好车行", "user_type" to "3", "location" to mapOf("prov_id" to 1, "city_id" to 1),
            "license_pic" to "l.jpg", "door_pic" to "")
        val progress = Robolectric.buildActivity(AuthProgressActivity::class.java, route(AuthRepository.fetchCertInfo(app))).setup().get()
        assertEquals("认证资料审核中", progress.findViewById<TextView>(R.id.auth_progress_type_desc)!!.text.toString())
        assertEquals("好车行" to "二手车经销商", progress.findViewById<TextView>(R.id.shopName)!!.text.toString() to
            progress.findViewById<TextView>(R.id.userType)!!.text.toString())
        assertEquals(View.GONE, progress.findViewById<View>(R.id.llShopInfo)!!.visibility)
    }

    @Test
    fun aCertifiedUserIsPassedAndPostsACarWhileAnotherIsNot() {
        startAgreed()
        logInAs(serverRule.server, "13800000031")
        assertEquals("审核中", certify().findViewById<TextView>(R.id.tv_user_state)!!.text.toString())
        val passed = Robolectric.buildActivity(AuthStateActivity::class.java, route(AuthHelper.getCertRoute(app))).setup().get()
        assertEquals("已通过", passed.findViewById<TextView>(R.id.tv_user_state)!!.text.toString())
        val car = "\"series_id\":201,\"series_name\":\"宝马3系\",\"model_id\":20102,\"model_name\":\"2019款 320i 运动套装\""
        postUsedCar(Router.build("release_car").getIntent(app)!!, car, "22.5")
        // another user is not certified by it: his route opens the form, and his post is refused
        logInAs(serverRule.server, "13800000032")
        assertEquals(UserAuthActivity::class.java.name, route(AuthHelper.getCertRoute(app)).component!!.className)
        val post = Robolectric.buildActivity(PostCarActivity::class.java, Router.build("release_car").getIntent(app)).setup().get()
        post.supportFragmentManager.fragments.filterIsInstance<PostUserCarFragment>().single().requireView().findViewById<View>(R.id.tv_post)!!.performClick()
        waitFor { post.supportFragmentManager.fragments.any { f -> f.view?.let { "请先完成认证" in texts(it) } == true } }
    }

    @Test
    fun aNewUserGetsTheIdCardSidesAndTheShopFormsTypes() {
        val form = Robolectric.buildActivity(UserAuthActivity::class.java, route(AuthHelper.getCertRoute(app))).setup().get()
        assertEquals("身份证人像面" to "身份证国徽面", form.findViewById<TextView>(R.id.photo_lable1)!!.text.toString() to
            form.findViewById<TextView>(R.id.photo_lable2)!!.text.toString())
        waitFor { form.userTypes.isNotEmpty() }
        val shop = Robolectric.buildActivity(UserAuthActivityNew::class.java, route(AuthRepository.fetchCertInfo(app))).setup().get()
        shop.findViewById<View>(R.id.userType)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val types = shadowOf(app).latestPopupWindow.contentView.findViewById<GridView>(R.id.gv_pop)!!
        types.adapter.getView(2, null, types).findViewById<View>(R.id.pop_item_tv)!!.performClick()
        assertEquals("二手车经销商", shop.findViewById<TextView>(R.id.tvTypeName)!!.text.toString())
    }

    @Test
    fun aPhotoSlotOffersCameraAndAlbumInWords() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val form = Robolectric.buildActivity(UserAuthActivity::class.java, route(AuthHelper.getCertRoute(app))).setup().get()
        waitFor { form.userTypes.isNotEmpty() }
        touch(form.findViewById(R.id.photo1)!!)
        val popup = shadowOf(app).latestPopupWindow
        assertEquals(listOf("拍照", "从相册选择", "取消"), texts(popup.contentView))
        touch(popup.contentView.findViewById(R.id.ll_from_album)!!)
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(form).nextStartedActivityForResult.intent.action)
        touch(form.findViewById(R.id.photo2)!!)
        touch(shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.ll_cancle)!!)
        assertEquals(false, shadowOf(app).latestPopupWindow.isShowing)
    }

    @Test
    fun aPassedUserSeesTheStateOfTheCertificate() {
        store["cert.user_types"] = listOf(mapOf("id" to "1", "name" to "个人车商"))
        store["cert.user"] = own("cert_status" to "2", "name" to "张三", "id_no" to "330102199001011234", "user_type" to "1")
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
        val edit = editing("id.png")
        edit.findViewById<View>(R.id.tv_commit)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertTrue(File(shadowOf(edit).resultIntent.getStringExtra("path")!!).exists())
    }

    @Test
    fun eachDoubleTapOnThePictureDoublesItsSize() {
        val edit = editing("zoom.png")
        val zoom = edit.findViewById<ZoomImageView>(R.id.zoom_image)!!
        var time = SystemClock.uptimeMillis()
        fun touch(action: Int) = MotionEvent.obtain(time, time, action, zoom.width / 2f, zoom.height / 2f, 0).also {
            zoom.dispatchTouchEvent(it)
            it.recycle()
            time += 100
        }
        fun scale() = FloatArray(9).also { zoom.imageMatrix.getValues(it) }[Matrix.MSCALE_X]
        fun doubleTap(): Float {
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { touch(it) }
            time += 1000
            return scale()
        }
        val fit = scale()
        val scales = listOf(doubleTap(), doubleTap(), doubleTap(), doubleTap(), doubleTap())
        assertEquals(scales.toString(), 2f * fit, scales[0], 0.01f)
        assertEquals(scales.toString(), 2f * scales[0], scales[1], 0.01f)
        assertEquals(scales.toString(), 2f * scales[1], scales[2], 0.01f)
        assertEquals(scales.toString(), 8f, scales[3], 0.01f)
        assertEquals(scales.toString(), zoom.shadeRectF.height(), 300 * scales[4], 0.5f)
    }

    /** The edit screen opened on a 400×300 picture saved as [name]. */
    private fun editing(name: String): EditAuthActivity {
        val source = File(app.cacheDir, name)
        source.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Robolectric.buildActivity(EditAuthActivity::class.java,
            Intent(app, EditAuthActivity::class.java).putExtra("imagePath", source.path)).setup().visible().get()
    }

    private val idPics = mapOf("front" to mapOf("text" to "身份证正面", "pic" to "https://img.example.com/f.jpg"),
        "reverse" to mapOf("text" to "身份证反面", "pic" to "https://img.example.com/r.jpg"))

    private fun nextStarted(): Intent {
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun aRejectedUserResubmitsTheFormForReview() {
        store["cert.user_types"] = listOf(mapOf("id" to "1", "name" to "个人车商"), mapOf("id" to "3", "name" to "二手车经销商"))
        store["cert.user"] = own("cert_status" to "-1", "name" to "张三", "id_no" to "330102199001011234", "user_type" to "3",
            "reject_comments" to "照片模糊", "id_no_pic" to idPics)
        val form = Robolectric.buildActivity(UserAuthActivity::class.java, route(AuthHelper.getCertRoute(app))).setup().get()
        waitFor { form.userTypes.isNotEmpty() }
        assertEquals("您的实名认证被驳回了，原因是\n照片模糊" to "二手车经销商", form.findViewById<TextView>(R.id.tv_msg)!!.text.toString() to
            form.findViewById<TextView>(R.id.tv_type)!!.text.toString())
        form.findViewById<EditText>(R.id.et_name)!!.setText("张三丰")
        form.findViewById<View>(R.id.next)!!.performClick()
        assertEquals(AuthStateActivity::class.java.name, nextStarted().component!!.className)
        val cert = own("cert.user")
        // in review (1) as the screen after it is answered, which the review then passes
        assertEquals(listOf("2", "张三丰", "3"), listOf(cert["cert_status"], cert["name"], cert["user_type"]))
    }

    @Test
    fun aShopOwnerPicksThreeBusinessesAndSubmitsTheShop() {
        store["cert.manage"] = listOf("二手车", "新车", "金融", "维修").mapIndexed { i, name -> mapOf("id" to "${i + 1}", "name" to name) }
        store["cert.user"] = own("cert_status" to "2", "name" to "张三", "id_no_pic" to idPics)
        store["cert.shop"] = own("cert_status" to "-1", "name" to "张三", "id_no" to "330102199001011234", "shop_name" to "好车行",
            "location" to mapOf("prov_id" to 1, "city_id" to 1), "cert_pic" to "https://img.example.com/c.jpg",
            "door_pic" to "https://img.example.com/d.jpg", "id_no_pic" to idPics)
        val form = Robolectric.buildActivity(ShopAuthActivity::class.java, route(AuthHelper.getCertRoute(app))).setup().get()
        form.findViewById<View>(R.id.tv_apply)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请选择主营业务", ShadowToast.getTextOfLatestToast())
        form.findViewById<View>(R.id.fl_manage)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val popup = shadowOf(app).latestPopupWindow.contentView
        val grid = popup.findViewById<GridView>(R.id.gv_pop)!!
        (0..2).forEach { grid.adapter.getView(it, null, grid).findViewById<View>(R.id.pop_item_tv)!!.performClick() }
        popup.findViewById<View>(R.id.sure)!!.performClick()
        form.findViewById<View>(R.id.tv_apply)!!.performClick()
        assertEquals(AuthProgressActivity::class.java.name, nextStarted().component!!.className)
        val shop = own("cert.shop")
        assertEquals(listOf("1", "1,2,3", "好车行"), listOf(shop["cert_status"], shop["manage_ids"], shop["shop_name"]))
    }

    @Test
    fun theShopNameFormNeedsThreeCharactersAndGoesInReview() {
        store["cert.user_types"] = listOf(mapOf("id" to "1", "name" to "个人车商", "pic_type" to "0"))
        store["cert.user"] = own("cert_status" to "0", "user_type" to "1", "location" to mapOf("prov_id" to 1, "city_id" to 1))
        val form = Robolectric.buildActivity(UserAuthActivityNew::class.java, route(AuthRepository.fetchCertInfo(app))).setup().get()
        val name = form.findViewById<EditText>(R.id.etUsername)!!
        name.setText("好车")
        form.findViewById<View>(R.id.tvNameAuthSubmit)!!.performClick()
        assertEquals("商家名称太短", ShadowToast.getTextOfLatestToast())
        name.setText("好车行二店")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        form.findViewById<View>(R.id.tvNameAuthSubmit)!!.performClick()
        assertEquals(AuthProgressActivity::class.java.name, nextStarted().component!!.className)
        val cert = own("cert.user")
        assertEquals(listOf("2", "好车行二店", "1"), listOf(cert["cert_status"], cert["shop_name"], cert["user_type"])) // answered in review once, then passed
    }

    @Test
    fun aShopTakesItsThreePhotosAndSendsTheForm() {
        store["cert.user_types"] = listOf(mapOf("id" to "3", "name" to "二手车经销商", "pic_type" to "1"))
        store["cert.user"] = own("cert_status" to "0", "shop_name" to "好车行", "user_type" to "3", "location" to mapOf("prov_id" to 1, "city_id" to 1))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val form = Robolectric.buildActivity(UserAuthActivityNew::class.java, route(AuthRepository.fetchCertInfo(app))).setup().get()
        form.findViewById<View>(R.id.tvNameAuthSubmit)!!.performClick()
        assertTrue(ShadowToast.showedToast("请上传本人身份证"))
        val photo = File(app.cacheDir, "shop.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val slots = listOf(R.id.viewId, R.id.viewLicense, R.id.viewShop).map { form.findViewById<NameAuthPhotoView>(it)!! }
        for (slot in slots) {
            slot.getImg().performClick()
            shadowOf(Looper.getMainLooper()).idle()
            (form.supportFragmentManager.findFragmentByTag("PhotoSelDialog") as DialogFragment).requireView().findViewById<View>(R.id.tv_photograph)!!.performClick()
            shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra("pathList", arrayListOf(photo.path)))
            waitFor { slot.photoChecked }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        form.findViewById<View>(R.id.tvNameAuthSubmit)!!.performClick()
        waitFor { shadowOf(app).nextStartedActivity?.component?.className == AuthProgressActivity::class.java.name }
        assertEquals(listOf("2", slots[1].photoUrl), own("cert.user").let { listOf(it["cert_status"], it["license_pic"]) })
    }

    /** A passed 商家认证 writes its user a 系统消息 that opens the shop certificate's state. */
    @Test
    fun aPassedShopCertificatesMessageOpensItsState() {
        startAgreed()
        logInAs(serverRule.server, "13800000034")
        shopNamed("好车行二店")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        touch(home.get().findViewById(R.id.iv_home_more)!!)
        val kinds = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.select_view)!!
        touch((0 until kinds.childCount).map(kinds::getChildAt).first { texts(it).contains("系统消息") })
        val messages = Robolectric.buildActivity(MessageListActivity::class.java, started(MessageListActivity::class.java)).setup().get()
        val rows = messages.findViewById<RecyclerView>(R.id.message_list)!!
        waitFor { texts(rows).contains("您的商家认证已通过审核") }
        touch(rows.getChildAt(0).findViewById(R.id.tv_msg_title)!!)
        val state = Robolectric.buildActivity(AuthProgressActivity::class.java, started(AuthProgressActivity::class.java)).setup().get()
        assertEquals("审核通过" to "好车行二店", state.findViewById<TextView>(R.id.auth_progress_type_desc)!!.text.toString() to
            state.findViewById<TextView>(R.id.shopName)!!.text.toString())
    }
}
