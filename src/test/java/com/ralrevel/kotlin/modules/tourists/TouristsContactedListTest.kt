package com.ralrevel.kotlin.modules.tourists

import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.price.data.TouristsInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.ralrevel.stubserver.ServerRule
import org.junit.Rule

/** Buyers (tourists): one marked contacted on the server is the only one the contacted list shows. */
@RunWith(HostRunner::class)
class TouristsContactedListTest {
    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    @Test
    fun contactedBuyerIsListed() {
        val marked = BaseModel(HttpUtil.Builder("demo/source/update_status").Params("sub_type", "cust")
                .Params("id", "2").Params("status", "1").Obpost().toBlocking().first())
        assertTrue(marked.status)

        val activity = Robolectric.buildActivity(TouristsContactedListActivity::class.java).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list.list.isNotEmpty()) break
            Thread.sleep(20)
        }
        assertEquals(listOf("2"), list.list.map { (it as TouristsInfo).sourceId })
    }
}
