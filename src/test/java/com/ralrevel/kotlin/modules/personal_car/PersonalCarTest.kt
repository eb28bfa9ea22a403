package com.ralrevel.kotlin.modules.personal_car

import com.ralrevel.kotlin.modules.auth.certify
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.chenenyu.router.Router
import com.google.android.material.tabs.TabLayout
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.price.R
import com.ralrevel.price.data.PersonalCar
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.QueryPaths
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Personal car sources: the search conditions, the cars they match, and the cars bought. */
@RunWith(HostRunner::class)
class PersonalCarTest {
    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()

    @Suppress("UNCHECKED_CAST")
    private fun stored(key: String) = serverRule.server.store.getOrPut(key) { ArrayList<MutableMap<String, Any>>() } as MutableList<MutableMap<String, Any>>

    private fun car(id: String, city: Int, name: String, status: String = "") = mutableMapOf<String, Any>("infoId" to id, "modelName" to name,
            "info" to "2019年上牌 | 3万公里", "evalPrice" to "", "price" to "12万", "time" to "12-01", "tel" to "1380000000$id",
            "city_id" to city, "brand_id" to 2, "status" to status)

    @Before
    fun pool() {
        certify()
        stored("personalcar.pool").addAll(listOf(car("1", 1, "宝马3系"), car("2", 1, "宝马5系"), car("3", 21, "宝马X1")))
        stored("personalcar.conditions").add(mutableMapOf("con_id" to "1", "cities" to "[{\"city_id\":1,\"prov_id\":1}]",
                "city_name" to "北京", "brand_name" to "", "year_name" to "不限", "price" to "0"))
    }

    @Test
    fun conditionsShowTheirMatchesAndAnEditedOneOpensItsCars() {
        val activity = Robolectric.buildActivity(PersonalCarActivity::class.java, Router.build("car_thread").getIntent(app)!!).setup().get()
        val list = activity.findViewById<ListView>(R.id.lv_car)!!
        waitFor { list.adapter.count == 1 }
        val row = list.adapter.getView(0, null, list)
        assertEquals("共2条车源", row.findViewById<TextView>(R.id.tv_number)!!.text.toString())

        row.findViewById<View>(R.id.tv_alter)!!.performClick()
        val edit = Robolectric.buildActivity(PersonalCarAddConditionActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        edit.findViewById<View>(R.id.tv_sure)!!.performClick()
        waitFor { shadowOf(edit).peekNextStartedActivity() != null }
        assertEquals("1", shadowOf(edit).nextStartedActivity.getStringExtra("conId"))
        assertEquals("北京", stored("personalcar.conditions").single()["city_names"])
    }

    @Test
    fun lookListsTheMatchedCarsAndBuyingThemOpensTheOrder() {
        val look = Robolectric.buildActivity(PersonalCarLookActivity::class.java,
                Intent(app, PersonalCarLookActivity::class.java).putExtra("conId", "1")).setup().get()
        val list = look.findViewById<ListView>(R.id.lv_car)!!
        waitFor { list.adapter.count == 2 }
        val buy = look.findViewById<TextView>(R.id.tv_buy)!!
        assertEquals("购买2条车源线索（10元，金币价100）", buy.text.toString())
        buy.performClick()
        waitFor { shadowOf(look).peekNextStartedActivityForResult() != null }
        val order = shadowOf(look).nextStartedActivityForResult.intent
        assertEquals(OrderSureActivity::class.java.name, order.component!!.className)
        assertEquals(listOf("1", "2"), QueryPaths.orders(serverRule.server).first()["info_ids"])
        val sure = Robolectric.buildActivity(OrderSureActivity::class.java, order).setup().get()
        waitFor { sure.findViewById<TextView>(R.id.tv_price)!!.text.toString() == "￥10" } // the server's price of the two
    }

    @Test
    fun myCarsAreSplitByContactAndContactingMovesOne() {
        stored("personalcar.mine").addAll(listOf(car("1", 1, "宝马3系"), car("4", 1, "奥迪A4", "contacted")))
        val activity = Robolectric.buildActivity(PersonalCarMyListActivity::class.java, Intent(app, PersonalCarMyListActivity::class.java)).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)!!
        waitFor { tabs.getTabAt(0)?.text == "未处理(1)" }
        assertEquals("已联系(1)", tabs.getTabAt(1)!!.text)
        val list = activity.supportFragmentManager.fragments[0].requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { list.list.isNotEmpty() } // the rows come in a request of their own
        assertEquals(listOf("宝马3系"), list.list.map { (it as PersonalCar).modelName })

        val lv = list.listView
        lv.adapter.getView(lv.headerViewsCount, null, lv).findViewById<View>(R.id.tv_connect)!!.performClick()
        waitFor { stored("personalcar.mine")[0]["status"] == "contacted" }
    }
}
