package com.ralrevel.kotlin.component

import com.ralrevel.stubserver.HostRunner
import android.app.Activity
import android.content.Intent
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.peldevia.retrofit.HttpUtil
import com.ralrevel.kotlin.component.loop_img_video.LoopVideoImgActivity
import com.ralrevel.kotlin.keyboard.PlateKeyboardHelper
import com.ralrevel.price.R
import com.ralrevel.price.data.CarBrandInfo
import com.ralrevel.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(HostRunner::class)
class BaseScreensTest {

    /** Runs [block] with the app's requests going to a server stand-in of its own. */
    private fun withServer(block: () -> Unit) {
        val server = StubServer(0)
        System.setProperty(HttpUtil.SERVER_PROPERTY, server.url())
        try {
            HttpUtil.SingletonBuilder(RuntimeEnvironment.getApplication()).baseUrl(server.url()).versionApi("api/v246/").build()
            block()
        } finally {
            server.stop()
            System.clearProperty(HttpUtil.SERVER_PROPERTY)
        }
    }

    private fun KeyboardView.press(code: Int) {
        val m = KeyboardView::class.java.getDeclaredMethod("getOnKeyboardActionListener").apply { isAccessible = true }
        (m.invoke(this) as KeyboardView.OnKeyboardActionListener).onKey(code, intArrayOf(code))
    }

    @Test
    fun plateKeyboardTypesProvinceThenLettersAndDeletes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val edit = EditText(activity)
        activity.setContentView(LinearLayout(activity).apply { addView(edit) })
        val helper = PlateKeyboardHelper(activity, edit)

        helper.cityKeyboardView.press(101)
        helper.cityKeyboardView.press(Keyboard.KEYCODE_MODE_CHANGE)
        assertEquals(View.VISIBLE, helper.abcKeyboardView.visibility)
        helper.abcKeyboardView.press('A'.code)
        helper.abcKeyboardView.press('I'.code)
        assertEquals("京A", edit.text.toString())
        helper.abcKeyboardView.press(Keyboard.KEYCODE_DELETE)
        assertEquals("京", edit.text.toString())
    }

    @Test
    fun carouselPutsTheVideoFirstAndOpensOnIt() {
        val intent = Intent().putExtra("list", arrayListOf("a.jpg", "b.jpg")).putExtra("video_url", "v.mp4").putExtra("tab_index", 2)
        val activity = Robolectric.buildActivity(LoopVideoImgActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))

        assertEquals(listOf("v.mp4", "a.jpg", "b.jpg"), activity.imageList)
        assertEquals("v.mp4?vframe/jpg/offset/1", activity.thumbList[0])
        assertEquals(3, activity.findViewById<TabLayout>(R.id.loop_tab_layout)!!.tabCount)
        assertEquals(0, activity.findViewById<ViewPager>(R.id.loop_vp)!!.currentItem)
        val icon = activity.findViewById<TabLayout>(R.id.loop_tab_layout)!!.getTabAt(0)!!.customView!!.findViewById<View>(R.id.iv_icon_video)!!
        assertEquals(View.VISIBLE, icon.visibility)
    }

    @Test
    fun carMultiSelectorListsTheServersBrandsAndReturnsNoLimit() {
        withServer {
            val intent = Intent().putExtra("list", "[]")
            val activity = Robolectric.buildActivity(CarMultiSelectorActivity::class.java, intent).setup().get()
            val list = activity.findViewById<ListView>(R.id.lv_brand)!!
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idle()
                if (list.adapter.count > 0) break
                Thread.sleep(20)
            }
            val names = (0 until list.adapter.count).map { (list.adapter.getItem(it) as CarBrandInfo).name }
            assertEquals(true, names.contains("奥迪"))
            val noLimit = names.indexOf("不限品牌")
            list.adapter.getView(noLimit, null, list).findViewById<View>(R.id.tv_name)!!.performClick()
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            assertEquals("", shadowOf(activity).resultIntent.getStringExtra("name"))
        }
    }

    @Test
    fun carMultiSelectorStopsAtTheCallersMaximum() {
        withServer {
            val intent = Intent().putExtra("list", "[]").putExtra("max", 1)
            val activity = Robolectric.buildActivity(CarMultiSelectorActivity::class.java, intent).setup().get()
            fun ListView.touch(name: String) {
                for (i in 0 until 100) {
                    shadowOf(Looper.getMainLooper()).idle()
                    if ((0 until adapter.count).any { (adapter.getItem(it) as CarBrandInfo).name == name }) break
                    Thread.sleep(20)
                }
                val at = (0 until adapter.count).first { (adapter.getItem(it) as CarBrandInfo).name == name }
                adapter.getView(at, null, this).findViewById<View>(if (id == R.id.lv_brand) R.id.tv_name else R.id.name)!!.performClick()
            }
            activity.findViewById<ListView>(R.id.lv_brand)!!.touch("奥迪")
            activity.findViewById<ListView>(R.id.lv_series)!!.touch("奥迪A4L")
            activity.findViewById<ListView>(R.id.lv_series)!!.touch("奥迪A6L")
            activity.titleBar.rightButton.performClick()
            assertEquals("奥迪A4L", shadowOf(activity).resultIntent.getStringExtra("name"))
        }
    }
}
