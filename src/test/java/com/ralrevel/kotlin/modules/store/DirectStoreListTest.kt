package com.ralrevel.kotlin.modules.store

import com.ralrevel.stubserver.HostRunner
import android.widget.TextView
import com.chenenyu.router.Router
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.store.DealerInfo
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
import java.net.URL

/** Direct stores: the server's dealers are listed with name and address; a row opens the dealer's page. */
@RunWith(HostRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // rows measured as a device draws their text
class DirectStoreListTest {
    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun listsTheDealersAndARowOpensItsPage() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(DirectStoreListActivity::class.java, Router.build("businessshop").getIntent(app)!!).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh)!!
        waitFor { list.adapter != null && list.list.isNotEmpty() }
        assertEquals("北四环二手车行", (list.list[0] as DealerInfo).dealer_name)
        val lv = list.listView // the rows laid out in the height left under the filters, more than two
        val rows = { (0 until lv.childCount).map { lv.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.location) != null } }
        waitFor(java.time.Duration.ofMillis(100)) { rows().size > 2 }
        val row = rows()[0]
        assertEquals("北京朝阳区北四环东路", row.findViewById<TextView>(R.id.location)!!.text.toString())
        touch(row)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(SimpleWebViewActivity::class.java.name, page.component!!.className)
        assertTrue(URL(page.getStringExtra("url")).readText().contains("北四环二手车行"))
    }

    /** 主营业务: a type picked in its popup and confirmed with 确定 lists the dealers of that type only. */
    @Test
    fun theBusinessTypeConfirmedInThePopupFiltersTheDealers() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(DirectStoreListActivity::class.java, Router.build("businessshop").getIntent(app)!!).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh)!!
        waitFor { list.adapter != null && list.list.size > 2 }
        touch(activity.findViewById(R.id.cv_manage)!!)
        val popup = shadowOf(app).latestPopupWindow.contentView
        touch(popup.findViewById<android.widget.GridView>(R.id.gv_pop)!!.getChildAt(2).findViewById(R.id.txt)!!) // 新车
        touch(popup.findViewById(R.id.tv_sure)!!)
        waitFor { list.list.isNotEmpty() && list.list.all { (it as DealerInfo).dealer_name in setOf("南三环汽车城", "西湖汽车广场") } }
    }
}
