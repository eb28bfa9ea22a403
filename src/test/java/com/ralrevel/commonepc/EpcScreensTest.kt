package com.ralrevel.commonepc

import com.ralrevel.stubserver.HostRunner
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.branerio.library.RefreshLayout
import com.privetor.retrofit.ApiClient
import com.ralrevel.commonepc.data.SuitModule
import com.ralrevel.commonepc.data.ReplaceNum
import com.ralrevel.commonepc.epc.SuitModelActivity
import com.ralrevel.commonepc.epc.OeDetailActivity
import com.ralrevel.commonepc.oem.OemSearchActivity
import com.ralrevel.commonepc.data.OemSearchItem
import com.ralrevel.commonepc.epc.ReplaceActivity
import com.ralrevel.core.ContextGetter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.ralrevel.stubserver.ServerRule
import org.junit.Rule
import com.ralrevel.stubserver.waitFor

/** EPC screens opened with an intent against the server stand-in. */
@RunWith(HostRunner::class)
class EpcScreensTest {

    @get:Rule
    val serverRule = ServerRule(ApiClient.SERVER_PROPERTY)
    private val server get() = serverRule.server

    @Before
    fun start() {
        Robolectric.setupContentProvider(ContextGetter::class.java)
    }

    /** Runs the main looper until the list has rows (requests answer on background threads). */
    private fun rowsOf(list: RefreshLayout): List<*> {
        waitFor { list.adapter != null && list.adapter.data.isNotEmpty() }
        return list.adapter.data
    }

    @Test
    fun replacementNumbersOfAnOeNumberAreListed() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ReplaceActivity::class.java)
            .putExtra("oe", "11427953129").putExtra("type", 1).putExtra("order_id", "").putExtra("brand_group_id", "")
        val activity = Robolectric.buildActivity(ReplaceActivity::class.java, intent).setup().get()
        val rows = rowsOf(activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!)
        assertEquals("11427953125", (rows[0] as ReplaceNum).replace_number)
    }

    @Test
    fun modelsAnOeNumberFitsAreListedNewestFirst() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SuitModelActivity::class.java).putExtra("oe", "11427953129")
        val activity = Robolectric.buildActivity(SuitModelActivity::class.java, intent).setup().get()
        val first = rowsOf(activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!)[0] as SuitModule
        assertEquals("2", first.brand_id)
        assertTrue(first.name, first.name.contains("2022"))
    }

    @Test
    fun partDetailShowsThePartAndHowManyNumbersReplaceIt() {
        val intent = Intent(RuntimeEnvironment.getApplication(), OeDetailActivity::class.java).putExtra("oe", "11427953129")
        val activity = Robolectric.buildActivity(OeDetailActivity::class.java, intent).setup().get()
        val name = activity.findViewById<TextView>(R.id.tv_part)!!
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (name.text.isNotEmpty()) return@repeat
            Thread.sleep(50)
        }
        assertEquals("机油滤清器", name.text.toString())
        assertEquals("原厂替换号码列表(1)", activity.findViewById<TextView>(R.id.tv_oe_num)!!.text.toString())
    }

    @Test
    fun anOeNumberTypedInTheSearchBringsUpItsParts() {
        val activity = Robolectric.buildActivity(OemSearchActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.cet_oem_search)!!.setText("11427-953")
        val first = rowsOf(activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!)[0] as OemSearchItem
        assertEquals("11427953129", first.oe)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fl_container)!!.visibility)
    }
}
