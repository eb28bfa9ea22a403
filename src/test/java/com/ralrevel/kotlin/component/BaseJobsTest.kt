package com.ralrevel.kotlin.component

import com.ralrevel.stubserver.HostRunner
import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ralrevel.kotlin.component.actionsheet.ActionSheet
import com.ralrevel.kotlin.component.dynamic_form.DynamicFormView
import com.ralrevel.kotlin.component.dynamic_form.FormDataFactory
import com.ralrevel.kotlin.component.flow.ActionNode
import com.ralrevel.kotlin.component.flow.FlowController
import com.ralrevel.kotlin.component.flow.FlowNode
import com.ralrevel.kotlin.component.flow.NodeAction
import com.ralrevel.kotlin.component.universal_dialog.createDialog
import com.ralrevel.kotlin.component.universal_dialog.showDialog
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.keyboard.VinKeyboard
import com.ralrevel.kotlin.modules.cars.MosaicActivity
import com.ralrevel.kotlin.scan.ScanActivity
import com.ralrevel.kotlin.scan.VinCameraFragment
import com.ralrevel.kotlin.scan.VinScanFragment
import com.ralrevel.kotlin.textwatch.RangeTextWatcher
import com.ralrevel.price.R
import com.ralrevel.price.data.City
import com.ralrevel.price.interfaces.FilterCheckCallback
import com.ralrevel.stubserver.ServerRule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.ralrevel.stubserver.waitFor

/** The base layer's jobs not covered by BaseScreensTest, opened as the app opens them. */
@RunWith(HostRunner::class)
class BaseJobsTest {

    @get:Rule
    val serverRule = ServerRule()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun KeyboardView.press(code: Int) {
        val m = KeyboardView::class.java.getDeclaredMethod("getOnKeyboardActionListener").apply { isAccessible = true }
        (m.invoke(this) as KeyboardView.OnKeyboardActionListener).onKey(code, intArrayOf(code))
    }

    @Test
    fun vinKeyboardTypesPastesDeletesAndHidesOnDone() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val edit = EditText(activity)
        activity.setContentView(LinearLayout(activity).apply { addView(edit) })
        val keyboard = VinKeyboard(activity, edit)
        edit.performClick()
        val view = activity.findViewById<KeyboardView>(R.id.keyboard_view)!!
        view.press('L'.code)
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", "SV12"))
        view.press(-10)
        view.press(Keyboard.KEYCODE_DELETE)
        assertEquals("LSV1", edit.text.toString())
        activity.findViewById<View>(R.id.tv_kb_done)!!.performClick()
        assertTrue(activity.findViewById<View>(R.id.keyboard_view) == null || !view.isShown)
        keyboard.show()
        assertTrue(view.isShown)
    }

    @Test
    fun dynamicFormChecksPlateAndEngineRows() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val form = DynamicFormView(activity, Robolectric.buildAttributeSet().build())
        form.setType(listOf(FormDataFactory.PLATE, FormDataFactory.ENGINE).map {
            FormDataFactory.createFormData(activity, it, it, "", R.color.gray_666666, true, null, null)
        })
        assertEquals(3, form.childCount)
        val plate = form.findFormView(FormDataFactory.PLATE)!!
        val engine = form.findFormView(FormDataFactory.ENGINE)!!
        plate.getInput().setText("京A123")
        assertFalse(plate.isValid())
        plate.getInput().setText("京A12345")
        assertTrue(plate.isValid())
        assertFalse(engine.isValid())
        // a second setType replaces the rows and keeps the header
        form.setType(listOf(FormDataFactory.createFormData(activity, FormDataFactory.ENGINE, "", "", R.color.gray_666666, false, null, null)))
        assertEquals(2, form.childCount)
        assertTrue(form.findFormView(FormDataFactory.ENGINE)!!.isValid())
    }

    @Test
    fun cityPickerReturnsTheTappedCity() {
        // the bundled city list (assets/city_info.json), which the start loads
        CityHelp.loadCityData(app)
        val intent = Intent(app, GetCityActivity::class.java).putExtra("showCountry", true)
        val activity = Robolectric.buildActivity(GetCityActivity::class.java, intent).setup().get()
        val list = activity.findViewById<ListView>(R.id.province_list)!!
        // rows: list header, #, 全国, B, 北京, G, 广东, ...
        list.performItemClick(null, 6, 0)
        val popup = shadowOf(app).latestPopupWindow
        val cities = popup.contentView.findViewById<ListView>(R.id.city_list)!!
        assertEquals(2, cities.adapter.count)
        cities.adapter.getView(1, null, cities).findViewById<View>(R.id.layout)!!.performClick()
        assertTrue(activity.isFinishing)
        val city = shadowOf(activity).resultIntent.getParcelableExtra<City>("get_city_result_key")!!
        assertEquals("深圳" to 19, city.city_name to city.prov_id)
    }

    @Test
    fun singlePreviewReturnsTheMosaicPathOrEmptyOnDelete() {
        val intent = Intent(app, SinglePreviewActivity::class.java).putExtra("pic", "/sdcard/a.jpg")
        val activity = Robolectric.buildActivity(SinglePreviewActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.tv_mosaic)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MosaicActivity::class.java.name, started.intent.component!!.className)
        assertEquals("/sdcard/a.jpg", started.intent.getStringExtra("path"))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("path", "/sdcard/m.jpg"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("/sdcard/m.jpg", activity.path)
        activity.findViewById<View>(R.id.tv_delete)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("", shadowOf(activity).resultIntent.getStringExtra("pic"))
    }

    @Test
    fun scanScreenSwitchesTabsAndReportsCancelOnBack() {
        val intent = Intent(app, ScanActivity::class.java).putExtra("type", ScanActivity.TAB_VIN)
        val activity = Robolectric.buildActivity(ScanActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.flContainer) is VinScanFragment)
        activity.findViewById<View>(R.id.tvDriveLicense)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.flContainer) is VinCameraFragment)
        assertFalse(activity.findViewById<View>(R.id.tvDriveLicense)!!.isEnabled)
        activity.onBackPressed()
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("cancel", false))
    }

    @Test
    fun bridgeScansAVinAndReturnsItAsJson() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val intent = Intent(app, BridgeActivity::class.java).putExtra(BridgeActivity.EXTRA_TASK, "vin_scan")
        val activity = Robolectric.buildActivity(BridgeActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, started.intent.component!!.className)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("vin", "LSVAU2180N2183294"))
        waitFor(Duration.ofMillis(100)) { activity.isFinishing }
        val info = JSONObject(shadowOf(activity).resultIntent.getStringExtra("vin_scan_info")!!)
        assertEquals("LSVAU2180N2183294", info.getString("vin"))
        assertEquals("1", info.getString("result_code"))
    }

    @Test
    fun flowControllerRunsNodesInIdOrderAndWaitsForEach() {
        val log = ArrayList<String>()
        var pending: FlowNode? = null
        fun node(id: Int, now: Boolean) = ActionNode(id, object : NodeAction {
            override fun run(node: FlowNode) { log.add("run$id"); if (now) node.execute() else pending = node }
        })
        val flow = FlowController.Companion.Builder().addNode(node(7, false)).addNode(node(3, true)).addNode(node(9, true))
            .setCallback(object : FlowController.FlowCallback {
                override fun onStarted() { log.add("start") }
                override fun onNodeEntered(nodeId: Int) { log.add("enter$nodeId") }
                override fun onFinished() { log.add("end") }
            }).build()
        flow.start()
        assertEquals(listOf("start", "enter3", "run3", "enter7", "run7"), log)
        pending!!.execute()
        assertEquals(listOf("enter9", "run9", "end"), log.drop(5))
    }

    @Test
    fun universalDialogRunsTheButtonThenCloses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var clicked = -1
        val dialog = createDialog {
            title = "提示"
            desc = "确认删除"
            addButton { name = "取消"; type = 5 }
            addButton { name = "删除"; type = 6; close = true }
            buttonClickListener = { clicked = it }
        }
        dialog.showDialog(activity)
        shadowOf(Looper.getMainLooper()).idle()
        val root = dialog.dialog!!.window!!.decorView
        assertEquals("确认删除", root.findViewById<TextView>(R.id.dialog_desc)!!.text.toString())
        val buttons = root.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.dialog_buttons)!!
        buttons.measure(0, 0); buttons.layout(0, 0, 1000, 1000)
        val second = buttons.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("删除", second.findViewById<TextView>(R.id.tv_button)!!.text.toString())
        second.findViewById<View>(R.id.ll_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(6, clicked)
        assertFalse(dialog.isAdded)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun actionSheetRunsTheItemAndCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var picked = ""
        val sheet = ActionSheet(activity).create().addItem("拍照") { picked = "camera" }.addItem("相册", null)
        sheet.show()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val content = dialog.findViewById<LinearLayout>(R.id.ll_content)!!
        assertEquals(3, content.childCount) // two rows and one divider between them
        content.getChildAt(0).performClick()
        assertEquals("camera", picked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun rangeWatcherFlagsLowAboveHighAndReportsValidRanges() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val low = EditText(activity)
        val high = EditText(activity)
        val error = View(activity)
        var ok = 0
        val watcher = RangeTextWatcher(low, high, error, object : FilterCheckCallback {
            override fun onCheckSuccess() { ok++ }
            override fun onReset() {}
        })
        low.addTextChangedListener(watcher)
        high.addTextChangedListener(watcher)
        low.setText("20")
        high.setText("10")
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(0, ok)
        high.setText("30")
        assertEquals(View.GONE, error.visibility)
        assertEquals(1, ok)
        low.setText("0"); high.setText("0")
        assertEquals(2, ok) // "0"-"30" counts, "0"-"0" does not
        high.setText("x")
        assertEquals(2, ok)
    }
}
