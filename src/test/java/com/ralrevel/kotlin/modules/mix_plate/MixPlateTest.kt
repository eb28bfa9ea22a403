package com.ralrevel.kotlin.modules.mix_plate

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branerio.library.RefreshLayout
import com.ralrevel.kotlin.data.MixPhoto
import com.ralrevel.kotlin.data.MixPhotoResult
import com.ralrevel.kotlin.data.MixTemplate
import com.ralrevel.price.R
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.open
import com.ralrevel.stubserver.texts
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.chenenyu.router.Router
import org.robolectric.shadows.ShadowToast
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import com.ralrevel.kotlin.modules.custom_tools.catalogue
import com.ralrevel.kotlin.modules.custom_tools.catalogueRows
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.stubserver.started
import com.ralrevel.stubserver.touchedUntil
import java.time.Duration

/** Plate templates (list, edit and save) and the replace history of the photos a template was applied to. */
@RunWith(HostRunner::class)
class MixPlateTest {

    @get:Rule
    val serverRule = ServerRule()

    @Suppress("UNCHECKED_CAST")
    private fun stored(key: String) = serverRule.server.store[key] as MutableList<MutableMap<String, Any>>

    @Before
    fun loggedInWithATemplate() {
        SharedUtil.putString(RuntimeEnvironment.getApplication(), "userid", "u1")
        stored("plate.templates").add(mutableMapOf("template_id" to "1", "template_name" to "蓝底白字", "content" to "京A·12345",
            "bg_color_info" to mapOf("id" to "1", "name" to "蓝底", "value" to "#0055a5"),
            "font_color_info" to mapOf("id" to "1", "name" to "白字", "value" to "#ffffff"), "font_type_info" to mapOf("id" to "1")))
    }

    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun templatesAreListedAndAnEditedTemplateIsSavedAndShown() {
        val activity = open<TemplateListActivity>("replacePlate")
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor(Duration.ofMillis(100)) { list.list?.size == 1 && list.recyclerView.childCount == 1 }
        val row = list.recyclerView.getChildAt(0)
        assertEquals(listOf("京A·12345", "编辑"), texts(row))
        assertNotNull(((row.findViewById<TextView>(R.id.tv_plate)!!.background as LayerDrawable).getDrawable(1) as BitmapDrawable).bitmap)

        touch(row.findViewById(R.id.tv_edit)!!)
        val edit = shadowOf(activity).nextStartedActivityForResult
        val custom = Robolectric.buildActivity(MixCustomActivity::class.java, edit.intent).setup().get()
        val content = custom.findViewById<EditText>(R.id.tv_content)!!
        waitFor(Duration.ofMillis(100)) { content.text.toString() == "京A·12345" }
        content.setText("沪B·88888")
        custom.findViewById<View>(R.id.tv_save)!!.performClick()
        waitFor(Duration.ofMillis(100)) { custom.isFinishing }
        assertEquals("沪B·88888", stored("plate.templates").single()["content"])

        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(custom).resultIntent)
        waitFor(Duration.ofMillis(100)) { (list.list.single() as MixTemplate).content == "沪B·88888" }
    }

    @Test
    fun replaceHistoryFinishesARunningTaskAndShowsItsReplacedPhotos() {
        stored("plate.tasks").add(mutableMapOf("record_id" to "9", "template_id" to "1", "count" to "2",
            "origin_img_path" to "a.jpg", "status" to "1", "images" to listOf("a.jpg", "b.jpg")))
        val templates = open<TemplateListActivity>("replacePlate")
        templates.titleBar.rightButton.performClick()
        val history = Robolectric.buildActivity(MixPhotoListActivity::class.java, shadowOf(templates).nextStartedActivity).setup().get()
        val list = history.findViewById<com.peldevia.viewlibrary.refresh.RefreshLayout>(R.id.refresh_layout)!!
        waitFor(Duration.ofMillis(100)) { list.list?.size == 1 }
        val row = list.adapter.let { (it as android.widget.Adapter).getView(0, null, list.listView) }
        assertEquals("替换执行中", row.findViewById<TextView>(R.id.tv_status_ing)!!.text.toString())

        row.performClick()
        waitFor(Duration.ofMillis(100)) { shadowOf(history).peekNextStartedActivity() != null }
        assertEquals("2", (list.list.single() as MixPhoto).status)
        val result = Robolectric.buildActivity(MixPhotoResultActivity::class.java, shadowOf(history).nextStartedActivity).setup().get()
        waitFor(Duration.ofMillis(100)) { result.adapter.data.size == 2 }
        assertEquals(listOf("a.jpg?plate=1", "b.jpg?plate=1"), result.adapter.data.map { (it as MixPhotoResult).change_img_path })
    }

    @Test
    fun addStopsAtFiveTemplatesAndAPickingCallerGetsTheTappedTemplate() {
        val first = stored("plate.templates")[0]
        for (id in 2..5) stored("plate.templates").add(HashMap(first).apply { put("template_id", "$id"); put("template_name", "模板$id") })
        val intent = Router.build("replacePlate").getIntent(RuntimeEnvironment.getApplication())!!.putExtra("from", "1")
        val activity = Robolectric.buildActivity(TemplateListActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor(Duration.ofMillis(100)) { list.list?.size == 5 }
        activity.findViewById<View>(R.id.tv_add)!!.performClick()
        assertEquals("最多添加5个模板", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).peekNextStartedActivity())

        rows(list.recyclerView)[2].performClick()
        assertTrue(activity.isFinishing)
        assertEquals(listOf("3", "模板3"), shadowOf(activity).resultIntent.run { listOf(getStringExtra("template_id"), getStringExtra("template_name")) })
    }

    @Test
    fun aTemplatesBackgroundIsPickedFromTheServersColours() {
        val activity = open<TemplateListActivity>("replacePlate")
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor(Duration.ofMillis(100)) { list.list?.size == 1 }
        rows(list.recyclerView).single().findViewById<View>(R.id.tv_edit)!!.performClick()
        val custom = Robolectric.buildActivity(MixCustomActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        waitFor(Duration.ofMillis(100)) { custom.findViewById<EditText>(R.id.tv_content)!!.text.isNotEmpty() }
        custom.findViewById<View>(R.id.ll_bg_color)!!.performClick()
        val grid = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<GridView>(R.id.gv_pop)!!
        grid.adapter.getView(1, null, grid).performClick()
        assertEquals("黄底", custom.findViewById<TextView>(R.id.tv_bg)!!.text.toString())
    }

    /**
     * 套牌车查询 of the catalogue: a dealer with no template is offered 添加模板 once; the one he adds there (保存 touched before
     * its font colour was picked: he is told to pick it) is listed for him, with 添加模板 below, and not for another dealer.
     */
    @Test
    fun aTemplateAddedFromTheEmptyListIsItsDealersAlone() {
        startAgreed()
        logInAs(serverRule.server, "13800000032")
        val tools = catalogue(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        fun templates(adds: List<Int>, rows: Int): TemplateListActivity {
            val list = Robolectric.buildActivity(TemplateListActivity::class.java, touchedUntil(TemplateListActivity::class.java) { catalogueRows(tools).single { texts(it).contains("套牌车查询") } }).setup().get()
            // once loaded: the 添加模板 buttons shown, and the rows
            waitFor(Duration.ofMillis(100)) { adds(list.window.decorView).map { it.id } == adds && list.findViewById<RefreshLayout>(R.id.refresh_layout)!!.recyclerView.childCount == rows }
            return list
        }
        touch(adds(templates(listOf(R.id.tv_no_data_add), 0).window.decorView).single())
        val custom = Robolectric.buildActivity(MixCustomActivity::class.java, started(MixCustomActivity::class.java)).setup().get()
        fun pick(row: Int) {
            touch(custom.findViewById(row)!!)
            val grid = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<GridView>(R.id.gv_pop)!!
            waitFor { grid.childCount > 0 }
            touch(grid.getChildAt(0))
        }
        pick(R.id.ll_bg_color)
        custom.findViewById<EditText>(R.id.tv_content)!!.setText("京A·12345")
        touch(custom.findViewById(R.id.tv_save)!!)
        assertEquals("请选择字体颜色", ShadowToast.getTextOfLatestToast())
        pick(R.id.ll_tv_color)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)) // a second tap counts only after a pause
        touch(custom.findViewById(R.id.tv_save)!!)
        waitFor(Duration.ofMillis(100)) { custom.isFinishing }
        val mine = templates(listOf(R.id.tv_add), 1)
        assertEquals(listOf("京A·12345", "编辑"), texts(mine.findViewById<RefreshLayout>(R.id.refresh_layout)!!.recyclerView.getChildAt(0)))
        logInAs(serverRule.server, "13800000033")
        templates(listOf(R.id.tv_no_data_add), 0) // another dealer has none
    }

    /** The 添加模板 buttons shown in [v]. */
    private fun adds(v: View): List<View> = if (v is TextView && v.isShown && v.text.toString() == "添加模板") listOf(v)
        else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { adds(g.getChildAt(it)) } } ?: emptyList()

    @Test
    fun twoPhotosTakenForATemplateAreSentForReplacing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open<TemplateListActivity>("replacePlate")
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor(Duration.ofMillis(100)) { list.list?.size == 1 }
        rows(list.recyclerView).single().performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.ll_takepic)!!.performClick()
        val photos = (1..2).map { File(activity.cacheDir, "car$it.jpg").apply { writeBytes(ByteArray(64) { b -> b.toByte() }) }.path }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("pathList", ArrayList(photos)))
        val mix = Robolectric.buildActivity(MixPhotoActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        waitFor(Duration.ofMillis(100)) { mix.isFinishing }
        assertEquals("2", stored("plate.tasks").single()["count"])
    }
}
