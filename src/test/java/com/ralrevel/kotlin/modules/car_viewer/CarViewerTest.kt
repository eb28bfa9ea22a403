package com.ralrevel.kotlin.modules.car_viewer

import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.chenenyu.router.Router
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.price.data.CarViewer
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.ralrevel.stubserver.waitFor

/** Car viewers: the clues kept on the server are listed with their source tag; deleting one drops it there and here. */
@RunWith(HostRunner::class)
class CarViewerTest {
    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun listsViewersAndDeletesOne() {
        @Suppress("UNCHECKED_CAST")
        val viewers = serverRule.server.store.getOrPut("carsource.carViewers") { ArrayList<Map<String, Any>>() } as MutableList<Map<String, Any>>
        viewers.add(mapOf("id" to "41", "type" to "2", "content" to "尾号1357看过宝马3系", "highlight_content" to "宝马3系", "car_desc" to "2019款"))
        viewers.add(mapOf("id" to "42", "type" to "1", "content" to "尾号2468看过奥迪A4L", "highlight_content" to "奥迪A4L", "car_desc" to "2020款"))
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(CarViewerActivity::class.java, Router.build("carViewer").getIntent(app)!!).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_car_viewer)!!
        waitFor { list.list.size == 2 }

        val lv = list.listView
        val row = lv.adapter.getView(lv.headerViewsCount, null, lv)
        assertEquals("二手批发 尾号1357看过宝马3系", row.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        row.findViewById<View>(R.id.tv_del)!!.performClick()
        waitFor { list.list.size == 1 }
        assertEquals("42", (list.list[0] as CarViewer.ViewerInfo).carId)
        assertEquals(listOf("42"), viewers.map { it["id"] })
    }
}
