package com.ralrevel.kotlin.modules.my.mycar

import com.ralrevel.stubserver.HostRunner
import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chenenyu.router.Router
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.modules.my.mycar.mysellhelp.MySellHelpActivity
import com.ralrevel.kotlin.modules.sellhelp.SellHelpActivity
import com.ralrevel.price.R
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.ralrevel.stubserver.waitFor
import java.time.Duration

/** My sell help: each dealer's own records with their car, a row opening its car's help-sell page, 分享 its poster, and a confirmed delete. */
@RunWith(HostRunner::class)
class MySellHelpActivityTest {

    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()

    /** The platform's car [car] helped sell at [price] from its help-sell page, up to the share it offers. */
    private fun helpSell(car: String, price: String) {
        val activity = Robolectric.buildActivity(SellHelpActivity::class.java,
            Router.build("helpsell").with(Bundle().apply { putSerializable("extra_car_id", car) }).getIntent(app)).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.car_desc)!!.text.isNotEmpty() }
        activity.findViewById<EditText>(R.id.car_sell_help_contact)!!.setText("13800000000")
        activity.findViewById<EditText>(R.id.car_price_sell)!!.setText(price)
        activity.findViewById<View>(R.id.btn_share)!!.performClick()
        waitFor(Duration.ofMillis(100)) { shadowOf(activity).peekNextStartedActivityForResult() != null }
    }

    private fun rows(layout: RefreshLayout) = layout.list.indices.map { (layout.adapter as ListViewAdapter<*>).getView(it, null, layout.listView) }

    @Test
    fun listsTheDealersOwnRecordsWithTheirCarAndDeletesTheConfirmedOne() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        startAgreed()
        logInAs(serverRule.server, "13800000095")
        helpSell("S2", "11")
        helpSell("S1", "15")
        logInAs(serverRule.server, "13800000096") // another dealer's record is not listed to the first
        helpSell("S1", "14")
        logInAs(serverRule.server, "13800000095")

        val activity = Robolectric.buildActivity(MySellHelpActivity::class.java).setup().get()
        val layout = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { layout.list.size == 2 }
        val row = rows(layout)[0]
        assertEquals(listOf("丰田卡罗拉 2019款 1.2T 精英版", "11万", "12.98万", java.time.LocalDate.now().toString()),
            listOf(R.id.tv_car, com.peldevia.amoycar.R.id.tv_price, R.id.tv_real_price, R.id.car_sell_help_date).map { row.findViewById<TextView>(it)!!.text.toString() })
        row.performClick() // the car's help-sell page with the record's price
        val page = Robolectric.buildActivity(SellHelpActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor { page.findViewById<TextView>(R.id.car_desc)!!.text.isNotEmpty() }
        assertEquals("11", page.findViewById<EditText>(R.id.car_price_sell)!!.text.toString())

        row.findViewById<View>(R.id.publish)!!.performClick() // 分享: the poster with the record's QR code goes to the share board
        waitFor(Duration.ofMillis(100)) { ShadowDialog.getLatestDialog()?.isShowing == true }

        rows(layout)[1].findViewById<View>(R.id.delete)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure)!!.performClick()
        waitFor { layout.list.size == 1 }
        assertEquals("丰田卡罗拉 2019款 1.2T 精英版", rows(layout)[0].findViewById<TextView>(R.id.tv_car)!!.text.toString())
    }
}
