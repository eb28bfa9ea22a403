package com.ralrevel.kotlin.modules.tourists

import android.view.View
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.price.data.TouristsInfo
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** Buyers (tourists): one called from the list is the caller's contacted one, and only his. */
@RunWith(HostRunner::class)
class TouristsContactedListTest {
    @get:Rule
    val serverRule = ServerRule()

    private fun ids(list: RefreshLayout) = list.list.map { (it as TouristsInfo).sourceId }

    @Test
    fun aCalledBuyerIsListedAsContactedForHisCallerOnly() {
        startAgreed()
        logInAs(serverRule.server, "13800000461")
        serverRule.server.store["account.optionalPackages"] = mapOf("13800000461" to listOf("4")) // the buyers' package, his
        val buyers = Robolectric.buildActivity(TouristsListActivity::class.java).setup()
        val list = buyers.get().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { list.list.size == 2 }
        val lv = list.listView
        lv.adapter.getView(lv.headerViewsCount + 1, null, lv).findViewById<View>(R.id.call)!!.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure)!!.performClick() // on to the dialler
        buyers.pause().stop().restart().start().resume() // back from the call
        waitFor { ids(list) == listOf("1") }

        val contacted = Robolectric.buildActivity(TouristsContactedListActivity::class.java).setup().get().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { ids(contacted) == listOf("2") }

        logInAs(serverRule.server, "13800000462") // another dealer has called no one
        val others = Robolectric.buildActivity(TouristsListActivity::class.java).setup().get().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { ids(others) == listOf("1", "2") }
    }
}
