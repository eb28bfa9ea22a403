package com.ralrevel.kotlin.modules.clue

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TableLayout
import android.widget.TextView
import com.chenenyu.router.Router
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.modules.ocr.OCRActivity
import com.ralrevel.kotlin.modules.ocr.views.ScanView
import com.ralrevel.price.R
import com.ralrevel.price.data.ClueDetail
import com.ralrevel.price.data.ClueInfo
import com.ralrevel.price.data.ClueRecord
import com.ralrevel.stubserver.HostRunner
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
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
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Clues: the rewarded cars, a car's detail leading to the clue form, my clues by review state and my plate records. */
@RunWith(HostRunner::class)
class ClueScreensTest {

    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()

    @Suppress("UNCHECKED_CAST")
    private fun stored(name: String) = serverRule.server.store.getOrPut(name) { ArrayList<Any>() } as MutableList<Any>

    private fun car(id: String, price: String) = mapOf("id" to id, "plate_num" to "浙A1234$id", "plate_key" to "车牌号", "price" to price,
        "price_key" to "悬赏金额", "detail" to listOf(mapOf("name" to "车型", "value" to "宝马3系")))

    private fun rows(layout: RefreshLayout) = (0 until layout.list.size).map { (layout.adapter as ListViewAdapter<*>).getView(it, null, layout.listView) }

    @Test
    fun theClueListShowsTheRewardedCars() {
        val held = stored("clue.cars").size
        stored("clue.cars").addAll(listOf(car("1", "800"), car("2", "1500")))
        val activity = Robolectric.buildActivity(ClueListActivity::class.java, Router.build("cuishou").getIntent(app)).setup().get()
        val layout = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { layout.list.size == held + 2 }
        val row = rows(layout)[held + 1]
        assertEquals("1500", row.findViewById<TextView>(R.id.tv_price_1)!!.text.toString())
        assertEquals(1, row.findViewById<TableLayout>(R.id.table_layout)!!.childCount)
        activity.findViewById<View>(R.id.tv_my_clue)!!.performClick()
        assertEquals(MyClueActivity::class.java.name, shadowOf(app).nextStartedActivity!!.component!!.className)
    }

    @Test
    fun aCarsDetailOpensTheClueFormWithIt() {
        stored("clue.cars").add(car("3", "2000"))
        val detail = Robolectric.buildActivity(ClueDetailActivity::class.java, Intent(app, ClueDetailActivity::class.java).putExtra("id", "3")).setup().get()
        val plate = detail.findViewById<TextView>(R.id.tv_plate)!!
        waitFor { plate.text.isNotEmpty() }
        assertEquals("浙A12343", plate.text.toString())
        assertEquals(1, detail.findViewById<TableLayout>(R.id.tl_car_info)!!.childCount)
        detail.findViewById<View>(R.id.tv_add)!!.performClick()
        val form = shadowOf(app).nextStartedActivity!!
        assertEquals(ClueAddActivity::class.java.name, form.component!!.className)
        assertEquals("3", form.getParcelableExtra<ClueDetail>("info")!!.id)
    }

    @Test
    fun myCluesInReviewAreListedOnTheFirstTab() {
        stored("clues").add(mapOf("id" to 9, "car_id" to "4", "audit_type" to "1", "price" to "900", "price_key" to "悬赏金额", "detail" to listOf<Any>()))
        stored("clues").add(mapOf("id" to 10, "car_id" to "5", "audit_type" to "2", "price" to "500", "price_key" to "悬赏金额", "detail" to listOf<Any>()))
        val activity = Robolectric.buildActivity(MyClueActivity::class.java, Intent(app, MyClueActivity::class.java)).setup().get()
        val tab = activity.supportFragmentManager.fragments.filterIsInstance<MyClueFragment>().first { it.arguments!!.getString("type") == "1" }
        val layout = tab.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { layout.list.isNotEmpty() }
        assertEquals(listOf("9"), layout.list.map { (it as ClueInfo).id })
    }

    @Test
    fun myCluesLoadMoreAppendsTheNextPage() {
        for (i in 1..21) stored("clues").add(mapOf("id" to i, "audit_type" to "1", "price" to "900", "price_key" to "悬赏金额", "detail" to listOf<Any>()))
        val activity = Robolectric.buildActivity(MyClueActivity::class.java, Intent(app, MyClueActivity::class.java)).setup().get()
        val tab = activity.supportFragmentManager.fragments.filterIsInstance<MyClueFragment>().first { it.arguments!!.getString("type") == "1" }
        val layout = tab.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { layout.list.size == 20 }
        layout.loadMore()
        waitFor { layout.list.size > 20 }
        assertEquals((1..21).map { "$it" }, layout.list.map { (it as ClueInfo).id })
    }

    @Test
    fun myPlateRecordsCountTheValidOnes() {
        @Suppress("UNCHECKED_CAST")
        (stored("seekcar.clues") as MutableList<String>).addAll(listOf("浙A11111", "浙A22222"))
        @Suppress("UNCHECKED_CAST")
        (serverRule.server.store.getOrPut("seekcar.rewards") { LinkedHashMap<String, Any>() } as MutableMap<String, Any>)["1"] = mapOf("car_number" to "浙A22222")
        val activity = Robolectric.buildActivity(MyClueRecordListActivity::class.java, Intent(app, MyClueRecordListActivity::class.java)).setup().get()
        val layout = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { layout.list.size == 2 }
        assertEquals(listOf("浙A22222" to true, "浙A11111" to false), layout.list.map { (it as ClueRecord).let { r -> r.car_number to r.isIs_valid } })
        assertEquals("有效线索 1条", activity.findViewById<TextView>(R.id.tv_useful_number)!!.text.toString())
        // A valid record leads to the reward that asks for its plate.
        (layout.adapter as ListViewAdapter<*>).getView(0, null, layout.listView).performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("1", shadowOf(app).nextStartedActivity.getStringExtra("reward_id"))
    }

    @Test
    fun theRewardScreenCountsTheRewardsAndMyMatchedPlates() {
        @Suppress("UNCHECKED_CAST")
        val rewards = serverRule.server.store.getOrPut("seekcar.rewards") { LinkedHashMap<String, Any>() } as MutableMap<String, Any>
        rewards["1"] = mapOf("car_number" to "浙A22222", "price" to "800")
        rewards["2"] = mapOf("car_number" to "浙A33333", "price" to "1200")
        @Suppress("UNCHECKED_CAST")
        (stored("seekcar.clues") as MutableList<String>).addAll(listOf("浙A11111", "浙A22222"))
        val screen = com.ralrevel.stubserver.open<ClueActivity>("clue")
        val number = screen.findViewById<TextView>(R.id.tv_number)!!
        waitFor { number.text.isNotEmpty() }
        assertEquals(listOf("2", "已上传线索2条", "已获悬赏800元"), listOf(R.id.tv_number, R.id.tv_label1, R.id.tv_label2)
            .map { screen.findViewById<TextView>(it)!!.text.toString() })
    }

    @Test
    fun aPlateWithoutARewardIsSaidSo() {
        val activity = Robolectric.buildActivity(ClueListActivity::class.java, Router.build("cuishou").getIntent(app)).setup().get()
        waitFor { activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!.list.isNotEmpty() && !activity.loadingDialog.isShowing }
        val search = activity.findViewById<EditText>(R.id.et_search)!!
        search.setText("浙B12345")
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        // The screen shows its message in its loading dialog.
        waitFor { com.ralrevel.stubserver.texts(activity.window.decorView).contains("该车辆暂无悬赏") }
    }

    @Test
    fun aClueWithoutPicturesAsksForTheFirstOne() {
        stored("clue.cars").add(car("7", "1000"))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val detail = Robolectric.buildActivity(ClueDetailActivity::class.java, Intent(app, ClueDetailActivity::class.java).putExtra("id", "7")).setup().get()
        waitFor { detail.findViewById<TextView>(R.id.tv_plate)!!.text.isNotEmpty() }
        detail.findViewById<View>(R.id.tv_add)!!.performClick()
        val form = Robolectric.buildActivity(ClueAddActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, form.findViewById<GridView>(R.id.recycler_view)!!.childCount)
        form.findViewById<View>(R.id.tv_add)!!.performClick()
        assertEquals("请上传车身&车牌照片", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aClueWithItsPicturesIsSentAndListedInReview() {
        stored("clue.cars").add(car("6", "3000"))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val detail = Robolectric.buildActivity(ClueDetailActivity::class.java, Intent(app, ClueDetailActivity::class.java).putExtra("id", "6")).setup().get()
        waitFor { detail.findViewById<TextView>(R.id.tv_plate)!!.text.isNotEmpty() }
        detail.findViewById<View>(R.id.tv_add)!!.performClick()
        val form = Robolectric.buildActivity(ClueAddActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val photo = File(app.cacheDir, "clue.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val grid = form.findViewById<GridView>(R.id.recycler_view)!!
        repeat(3) {
            grid.adapter.getView(it, null, grid).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra("pathList", arrayListOf(photo.path)))
        }
        form.findViewById<EditText>(R.id.et_mark)!!.setText("停在小区地库")
        form.findViewById<View>(R.id.tv_add)!!.performClick()
        waitFor { form.isFinishing }
        val clue = stored("clues").single() as Map<*, *>
        assertEquals("6" to "停在小区地库", clue["car_id"] to clue["remark"])
        assertEquals(64, (serverRule.server.store["uploads"] as Map<*, *>).values.map { (it as ByteArray).size }.distinct().single())

        val mine = Robolectric.buildActivity(MyClueActivity::class.java, Intent(app, MyClueActivity::class.java)).setup().get()
        val tab = mine.supportFragmentManager.fragments.filterIsInstance<MyClueFragment>().first { it.arguments!!.getString("type") == "1" }
        val layout = tab.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { layout.list.isNotEmpty() }
        assertEquals(listOf(clue["id"].toString()), layout.list.map { (it as ClueInfo).id })
    }

    @Test
    fun eachUserCountsOnlyThePlatesHeSent() {
        startAgreed()
        fun logInAndSeeMyPlates(tel: String): String {
            logInAs(serverRule.server, tel)
            val screen = com.ralrevel.stubserver.open<ClueActivity>("clue")
            waitFor { screen.findViewById<TextView>(R.id.tv_label1)!!.text.isNotEmpty() }
            return screen.findViewById<TextView>(R.id.tv_label1)!!.text.toString()
        }
        assertEquals("已上传线索0条", logInAndSeeMyPlates("13800000091"))
        // the plate scanner's upload of a plate it read (the scanner stand-in reads none)
        assertEquals(1, org.json.JSONObject(BaseModel(HttpUtil.Builder("pro/v1/clue-reward/submit-clue").Params("car_number", "浙A11111")
                .Obpost().toBlocking().first()).data).getInt("count"))
        assertEquals("已上传线索1条", logInAndSeeMyPlates("13800000091"))
        assertEquals("已上传线索0条", logInAndSeeMyPlates("13800000092"))
    }

    @Test
    fun theScanButtonsOpenThePlateScanners() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val list = Robolectric.buildActivity(ClueListActivity::class.java, Router.build("cuishou").getIntent(app)!!.putExtra("", "true")).setup().get()
        waitFor { !list.loadingDialog.isShowing }
        list.findViewById<View>(R.id.iv_scan)!!.performClick()
        val clue = com.ralrevel.stubserver.open<ClueActivity>("clue")
        waitFor { clue.findViewById<TextView>(R.id.tv_number)!!.text.isNotEmpty() }
        clue.findViewById<View>(R.id.fl_scan)!!.performClick()
        for (intent in listOf(shadowOf(list).nextStartedActivity, shadowOf(clue).nextStartedActivity)) {
            @Suppress("UNCHECKED_CAST")
            val scan = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
            assertTrue(scan.get().findViewById<ScanView>(R.id.scan_view)!!.isShown)
            scan.pause().stop().destroy()
        }
    }

    /** The scan touched and its camera and storage refused: the list stays open. */
    @Test
    fun aRefusedScanLeavesTheListOpen() {
        val list = Robolectric.buildActivity(ClueListActivity::class.java, Router.build("cuishou").getIntent(app)!!).setup().get()
        waitFor { !list.loadingDialog.isShowing }
        list.findViewById<View>(R.id.iv_scan)!!.performClick()
        list.fragmentManager.findFragmentByTag("com.branerio.permission.PermissionFragment")!!.onRequestPermissionsResult(1,
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(-1, -1))
        assertEquals(false, list.isFinishing)
    }

    /** The list's plate scanner, every permission it asks for granted (location too), starts and shows its scan frame. */
    @Test
    fun theListsPlateScannerStartsWithAllItsPermissionsGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val list = Robolectric.buildActivity(ClueListActivity::class.java, Router.build("cuishou").getIntent(app)!!).setup().get()
        waitFor { !list.loadingDialog.isShowing }
        list.findViewById<View>(R.id.iv_scan)!!.performClick()
        val scan = Robolectric.buildActivity(OCRActivity::class.java, shadowOf(list).nextStartedActivity).setup()
        assertTrue(scan.get().findViewById<ScanView>(R.id.scan_view)!!.isShown)
        scan.pause().stop().destroy()
    }
}
