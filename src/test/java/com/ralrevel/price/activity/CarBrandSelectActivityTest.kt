package com.ralrevel.price.activity

import com.ralrevel.stubserver.HostRunner
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.peldevia.retrofit.HttpUtil
import com.ralrevel.price.R
import com.ralrevel.price.data.CarBrandInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.ralrevel.stubserver.ServerRule
import org.junit.Rule

/** Brand selection: the brands come from the server grouped by initial; picking is capped at "max". */
@RunWith(HostRunner::class)
class CarBrandSelectActivityTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    @Before
    fun setUp() {
        HttpUtil.SingletonBuilder(RuntimeEnvironment.getApplication()).versionApi("api/v246/").build()
    }

    @After
    fun tearDown() {
        HttpUtil.SingletonBuilder(RuntimeEnvironment.getApplication()).build()
    }

    private fun open(max: Int): CarBrandSelectActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CarBrandSelectActivity::class.java).putExtra("max", max)
        val activity = Robolectric.buildActivity(CarBrandSelectActivity::class.java, intent).setup().get()
        val deadline = System.currentTimeMillis() + 10_000
        while (activity.adapter.count == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return activity
    }

    private fun clickBrand(activity: CarBrandSelectActivity, name: String) {
        val list = activity.findViewById<ListView>(R.id.lv)
        @Suppress("UNCHECKED_CAST")
        val position = (activity.adapter.data as List<CarBrandInfo>).indexOfFirst { it.name == name }
        activity.adapter.getView(position, null, list).findViewById<TextView>(R.id.name)!!.performClick()
    }

    private fun confirm(activity: CarBrandSelectActivity): String? {
        activity.titleBar.rightButton.performClick()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        return result.resultIntent.getStringExtra("brandName")
    }

    @Test
    fun picksBrandsFromTheServersList() {
        val activity = open(6)
        @Suppress("UNCHECKED_CAST")
        val rows = activity.adapter.data as List<CarBrandInfo>
        // initials head their brands; the no-limit "#" group is left out
        assertEquals(listOf("A", "奥迪", "B", "宝马", "奔驰", "本田"), rows.take(6).map { it.initial ?: it.name })
        assertEquals(listOf("A", "B", "D", "F", "R", "X"), activity.brandNames)
        clickBrand(activity, "宝马")
        clickBrand(activity, "大众")
        assertEquals("宝马,大众", confirm(activity))
    }

    @Test
    fun selectionStopsAtMaxAndClickingAgainUnselects() {
        val activity = open(1)
        clickBrand(activity, "宝马")
        clickBrand(activity, "奔驰")
        assertEquals(listOf("宝马"), activity.selectedBrands)
        clickBrand(activity, "宝马")
        clickBrand(activity, "奔驰")
        assertEquals("奔驰", confirm(activity))
    }
}
