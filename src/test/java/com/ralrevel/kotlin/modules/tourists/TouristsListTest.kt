package com.ralrevel.kotlin.modules.tourists

import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.price.data.TouristsInfo
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.ralrevel.stubserver.waitFor
import android.app.Activity
import android.widget.GridView
import android.widget.ListView
import com.ralrevel.price.activity.CarBrandSelectActivity
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.price.data.CarBrandInfo
import com.ralrevel.price.data.Province
import com.ralrevel.kotlin.component.GetCityActivity
import org.robolectric.RuntimeEnvironment
import com.ralrevel.kotlin.modules.custom_tools.catalogueRows
import com.ralrevel.kotlin.modules.custom_tools.CustomToolsActivity
import com.ralrevel.price.data.CarSourceInfo
import com.ralrevel.stubserver.open
import com.ralrevel.stubserver.texts
import com.ralrevel.kotlin.modules.pay.boughtWithCoins
import com.ralrevel.kotlin.modules.pay.rechargePaid

/** Buyers (tourists): the new ones are listed; deleting one needs the optional package and drops it on the server. */
@RunWith(HostRunner::class)
class TouristsListTest {
    @get:Rule
    val serverRule = ServerRule()
    private val store get() = serverRule.server.store

    private fun dialogSays(msg: String) = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.message)?.text == msg

    @Test
    fun listsNewBuyersAndDeletesOneOnlyWithThePackage() {
        startAgreed()
        logInAs(serverRule.server, "13800000450")
        val activity = Robolectric.buildActivity(TouristsListActivity::class.java).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { list.list.size == 2 }
        val lv = list.listView
        val row = lv.adapter.getView(lv.headerViewsCount, null, lv)
        assertEquals("尾号1234用户的求购意向：帕萨特", row.findViewById<TextView>(R.id.title)!!.text.toString())

        row.findViewById<View>(R.id.delete)!!.performClick()
        waitFor { dialogSays("此功能需要开通会员") }
        ShadowDialog.getLatestDialog().dismiss()

        store["account.optionalPackages"] = mapOf("13800000450" to listOf("4"))
        row.findViewById<View>(R.id.delete)!!.performClick()
        waitFor { dialogSays("确认删除此客源?") }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure)!!.performClick()
        waitFor { list.list.size == 1 }
        assertEquals("2", (list.list[0] as TouristsInfo).sourceId)
        assertEquals(listOf("2"), buyers().second.list.map { (it as TouristsInfo).sourceId }) // dropped on the server
    }

    private fun buyers(): Pair<TouristsListActivity, RefreshLayout> {
        val activity = Robolectric.buildActivity(TouristsListActivity::class.java).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { list.list.isNotEmpty() }
        return activity to list
    }

    /** 客源管理 opened from the list (it fills itself with what the server keeps of the user's subscription). */
    private fun book(activity: TouristsListActivity): TouristsBookActivity {
        activity.findViewById<View>(R.id.tourists_manager)!!.performClick()
        return Robolectric.buildActivity(TouristsBookActivity::class.java, shadowOf(activity).peekNextStartedActivityForResult().intent).setup().get()
    }

    /** The screen's text of the view, as the user reads it. */
    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun <T : Activity> picked(form: Activity, screen: Class<T>, pick: (T) -> Unit) {
        val started = shadowOf(form).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(screen, started.intent).setup().get()
        pick(picker)
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
    }

    @Test
    fun aSubscriptionIsKeptForItsUserAndNarrowsHisBuyers() {
        startAgreed()
        logInAs(serverRule.server, "13800000451")
        val (activity, list) = buyers()
        assertEquals(2, list.list.size)
        subscribe(book(activity), activity)
        waitFor { list.list.size == 1 }
        assertEquals("1", (list.list[0] as TouristsInfo).sourceId) // 帕萨特, 北京, 15-20万

        val (again, shown) = buyers()
        assertEquals(listOf("1"), shown.list.map { (it as TouristsInfo).sourceId })
        val reopened = book(again)
        waitFor { reopened.text(R.id.tv_brand).isNotEmpty() }
        assertEquals(listOf("大众", "北京", "10-20万"), listOf(reopened.text(R.id.tv_brand), reopened.text(R.id.tv_city), reopened.text(R.id.tv_price)))

        logInAs(serverRule.server, "13800000452") // another dealer's list is his own
        assertEquals(2, buyers().second.list.size)
    }

    /** 优质车源, a tool of the catalogue: the sellers' cars, narrowed by the 收车管理 conditions as the buyers are. */
    @Test
    fun sellersCarsFromTheCatalogueFollowTheSubscription() {
        startAgreed()
        logInAs(serverRule.server, "13800000453")
        val catalogue = open<CustomToolsActivity>("customTools")
        catalogueRows(catalogue).single { texts(it).contains("优质车源") }.performClick()
        val activity = Robolectric.buildActivity(CarSourceListActivity::class.java, shadowOf(catalogue).nextStartedActivity).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { list.list.size == 2 }
        activity.findViewById<View>(R.id.receive_manager)!!.performClick()
        subscribe(Robolectric.buildActivity(TouristsBookActivity::class.java, shadowOf(activity).peekNextStartedActivityForResult().intent).setup().get(), activity)
        waitFor { list.list.size == 1 }
        assertEquals("12", (list.list[0] as CarSourceInfo).carId) // 帕萨特, 北京, 14.8万
    }

    /** The conditions 大众, 北京, 10-20万 chosen on the form and handed back to the list that opened it. */
    private fun subscribe(form: TouristsBookActivity, activity: Activity) {
        form.findViewById<View>(R.id.fl_brand)!!.performClick()
        picked(form, CarBrandSelectActivity::class.java) { brands ->
            val lv = brands.findViewById<ListView>(R.id.lv)!!
            waitFor { lv.adapter.count > 0 }
            val at = (0 until lv.adapter.count).first { (lv.adapter.getItem(it) as CarBrandInfo).name == "大众" }
            lv.adapter.getView(at, null, lv).findViewById<View>(R.id.name)!!.performClick()
            brands.titleBar.rightButton.performClick()
        }
        form.findViewById<View>(R.id.fl_city)!!.performClick()
        picked(form, GetCityActivity::class.java) { cities ->
            val lv = cities.findViewById<ListView>(R.id.province_list)!!
            lv.performItemClick(null, (0 until lv.adapter.count).first { (lv.adapter.getItem(it) as? Province)?.prov_name == "北京" }, 0)
        }
        form.findViewById<View>(R.id.fl_price)!!.performClick()
        val prices = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<GridView>(R.id.gv_pop)!!
        (0 until prices.adapter.count).map { prices.adapter.getView(it, null, prices).findViewById<TextView>(R.id.txt)!! }.single { it.text == "10-20万" }.performClick()
        form.findViewById<View>(R.id.tv_sure)!!.performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(form).resultIntent)
    }

    /** 去开通 of the buyers' package prompt opens the packages page; the package bought there with coins lets its payer, not another dealer, call a buyer. */
    @Test
    fun aPackageBoughtOnItsPageLetsItsPayerAloneCallABuyer() {
        startAgreed()
        logInAs(serverRule.server, "13800000453")
        rechargePaid(serverRule.server) // 10 coins
        fun call(): Activity {
            val (activity, list) = buyers()
            list.listView.adapter.getView(list.listView.headerViewsCount, null, list.listView).findViewById<View>(R.id.call)!!.performClick()
            return activity
        }
        val activity = call()
        waitFor { dialogSays("此功能需要开通会员") }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure)!!.performClick()
        boughtWithCoins(serverRule.server, shadowOf(activity).nextStartedActivity, "客源管理套餐（30天）")
        call()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.message)?.text?.startsWith("确定拨打:") == true }

        logInAs(serverRule.server, "13800000454") // another dealer has no package
        call()
        waitFor { dialogSays("此功能需要开通会员") }
    }
}
