package com.ralrevel.kotlin.modules.personal_car

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.ralrevel.kotlin.modules.custom_tools.catalogueRows
import com.ralrevel.kotlin.modules.custom_tools.catalogue
import com.ralrevel.kotlin.modules.pricetool.swipe
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.data.PersonalCarCondition
import com.ralrevel.stubserver.texts
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.tabs.TabLayout
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.modules.auth.certify
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.modules.pay.PayResultDialogFragment
import com.ralrevel.kotlin.modules.pay.rechargePaid
import com.ralrevel.price.R
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.open
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Personal car sources: the conditions a dealer adds, the owners' cars they match, and the cars he buys with coins. */
@RunWith(HostRunner::class)
class PersonalCarTest {
    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun started() = startAgreed()

    private fun certified(tel: String) {
        logInAs(serverRule.server, tel)
        certify()
    }

    private fun conditions(): PersonalCarActivity {
        val list = open<PersonalCarActivity>("car_thread")
        waitFor { list.findViewById<View>(R.id.ll_add)!!.visibility == View.VISIBLE } // certified: the user's conditions are asked for
        return list
    }

    /** A condition added on the add screen (车龄 the year popup's row, price the price popup's word); the screen it opens. */
    private fun add(list: PersonalCarActivity, year: Int?, price: String): Activity {
        list.findViewById<View>(R.id.ll_add)!!.performClick()
        val form = Robolectric.buildActivity(PersonalCarAddConditionActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        if (year != null) {
            form.findViewById<View>(R.id.fl_year)!!.performClick()
            val years = shadowOf(app).latestPopupWindow.contentView.findViewById<GridView>(R.id.gv_pop)!!
            years.performItemClick(years.adapter.getView(year, null, years), year, 0)
        }
        form.findViewById<View>(R.id.fl_price)!!.performClick()
        val prices = shadowOf(app).latestPopupWindow.contentView.findViewById<GridView>(R.id.gv_pop)!!
        (0 until prices.adapter.count).map { prices.adapter.getView(it, null, prices).findViewById<TextView>(R.id.txt)!! }.single { it.text == price }.performClick()
        form.findViewById<View>(R.id.tv_sure)!!.performClick()
        waitFor { shadowOf(form).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(PersonalCarLookActivity::class.java, shadowOf(form).nextStartedActivity).setup().get()
    }

    private fun cars(look: Activity): List<String> {
        val list = look.findViewById<ListView>(R.id.lv_car)!!
        waitFor { list.adapter.count > 0 }
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(com.peldevia.amoycar.R.id.tv_name)!!.text.toString() }
    }

    @Test
    fun conditionsAddedWithTheirAgeListTheirOwnCarsForTheirUserOnly() {
        certified("13800000441")
        val list = conditions()
        waitFor { list.findViewById<View>(R.id.ll_no_data)!!.let { it.isShown && it.height > 0 } } // none yet: its empty state
        assertEquals(listOf("宝马5系 2017款 525Li 豪华设计套装", "奥迪A4L 2020款 40 TFSI 时尚型"), cars(add(list, null, "20万以上")))
        assertEquals(listOf("卡罗拉 2025款 1.2T S-CVT GL"), cars(add(list, 2, "10万以下"))) // 3年内

        val rows = conditions().findViewById<ListView>(R.id.lv_car)!!
        waitFor { rows.adapter.count == 2 }
        fun row(i: Int, id: Int) = rows.adapter.getView(i, null, rows).findViewById<TextView>(id)!!.text.toString()
        assertEquals(listOf("不限 | 20万以上", "共2条车源", "3年内 | 10万以下", "共1条车源"),
                listOf(row(0, R.id.tv_condition), row(0, R.id.tv_number), row(1, R.id.tv_condition), row(1, R.id.tv_number)))

        certified("13800000442") // another dealer lists only his own
        add(conditions(), null, "20万以下")
        val his = conditions().findViewById<ListView>(R.id.lv_car)!!
        waitFor { his.adapter.count > 0 }
        assertEquals(listOf("不限 | 20万以下"), (0 until his.adapter.count).map { his.adapter.getView(it, null, his).findViewById<TextView>(R.id.tv_condition)!!.text.toString() })
    }

    @Test
    fun aCarBoughtWithCoinsIsHisAndMarkedContacted() {
        certified("13800000443")
        rechargePaid(serverRule.server) // 10 coins
        val look = add(conditions(), 2, "10万以下")
        cars(look)
        val buy = look.findViewById<TextView>(R.id.tv_buy)!!
        assertEquals("购买1条车源线索（5元，金币价5）", buy.text.toString())
        buy.performClick()
        // the look screen's own start is logged too, and last: wait for the pay screen's
        waitFor { shadowOf(look).peekNextStartedActivityForResult()?.intent?.component?.className == OrderSureActivity::class.java.name }
        val order = shadowOf(look).nextStartedActivityForResult.intent
        assertEquals("支付失败", pay(order, R.id.v_ali_hot)) // Alipay's stand-in leaves it unpaid
        assertEquals("支付成功", pay(order, R.id.v_gold_hot))

        val mine = open<PersonalCarActivity>("car_thread").let { // its 已购买车源
            waitFor { it.titleBar.rightButton.visibility == View.VISIBLE }
            it.titleBar.rightButton.performClick()
            Robolectric.buildActivity(PersonalCarMyListActivity::class.java, shadowOf(it).nextStartedActivity).setup().get()
        }
        val tabs = mine.findViewById<TabLayout>(R.id.tab_layout)!!
        val rows = mine.supportFragmentManager.fragments[0].requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { tabs.getTabAt(0)?.text == "未处理(1)" && rows.list.isNotEmpty() }
        val lv = rows.listView
        lv.adapter.getView(lv.headerViewsCount, null, lv).findViewById<View>(R.id.tv_connect)!!.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure)!!.performClick() // on to 已联系, the lists reloaded
        waitFor { tabs.getTabAt(1)?.text == "已联系(1)" }
        assertEquals("未处理(0)", tabs.getTabAt(0)!!.text)

        certified("13800000444")
        val other = Robolectric.buildActivity(PersonalCarMyListActivity::class.java).setup().get()
        waitFor { other.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(0)?.text == "未处理(0)" }
        assertEquals("已联系(0)", other.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.text)
    }

    /** 赚个人车 from the home's 全部工具 catalogue, its guide passed by a touch on its button: the screen and its first condition's row. */
    private fun fromHome(): Pair<PersonalCarActivity, View> {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tools = catalogue(home)
        touch(catalogueRows(tools).single { texts(it).contains("赚个人车") })
        val list = Robolectric.buildActivity(PersonalCarActivity::class.java, shadowOf(tools).nextStartedActivity).setup().get()
        val content = list.findViewById<ViewGroup>(android.R.id.content)!!
        waitFor { content.childCount == 3 } // the guide over the list, and its button
        touch(content.getChildAt(2))
        return list to list.findViewById<ListView>(R.id.lv_car)!!.getChildAt(0)
    }

    /** A condition's row (赚个人车, from the home) shows its age and price, 查看车源 and its cars' count; touched, it opens its cars. */
    @Test
    fun aConditionsRowOpensItsCars() {
        certified("13800000445")
        add(conditions(), null, "20万以上")
        val (list, row) = fromHome()
        assertEquals(listOf("不限 | 20万以上", "查看车源", "共2条车源"), listOf(R.id.tv_condition, R.id.tv_look, R.id.tv_number).map { row.findViewById<TextView>(it)!!.text.toString() })
        touch(row)
        val look = shadowOf(list).nextStartedActivity
        assertEquals(PersonalCarLookActivity::class.java.name, look.component!!.className)
        assertEquals(serverRule.server.store["personalcar.conditions"].toString().substringAfter("con_id=").substringBefore(","), look.getStringExtra("conId"))
    }

    /** A condition's row swiped: its 修改 opens the add screen with the condition; swiped again, its 删除, sure in the dialog, deletes it. */
    @Test
    fun aSwipedConditionIsAlteredOrDeleted() {
        certified("13800000446")
        add(conditions(), null, "20万以上")
        val (list, row) = fromHome()
        swipe(row)
        touch(row.findViewById<TextView>(R.id.tv_alter)!!.also { assertEquals("修改", it.text.toString()) })
        val form = shadowOf(list).nextStartedActivity
        assertEquals(PersonalCarAddConditionActivity::class.java.name, form.component!!.className)
        assertEquals("20万以上", form.getParcelableExtra<PersonalCarCondition>("info")!!.let { list.priceOptions[it.price.toInt()] })
        swipe(row)
        touch(row.findViewById<TextView>(R.id.tv_delete)!!.also { assertEquals("删除", it.text.toString()) })
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.sure)!!)
        waitFor { list.findViewById<View>(R.id.ll_no_data)!!.isShown && serverRule.server.store["personalcar.conditions"].toString() == "[]" }
    }

    /** The price popup opened again on the add screen marks the price chosen before. */
    @Test
    fun thePricePopupMarksThePriceChosen() {
        certified("13800000447")
        val list = conditions()
        list.findViewById<View>(R.id.ll_add)!!.performClick()
        val form = Robolectric.buildActivity(PersonalCarAddConditionActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        fun prices(): List<TextView> {
            form.findViewById<View>(R.id.fl_price)!!.performClick()
            val grid = shadowOf(app).latestPopupWindow.contentView.findViewById<GridView>(R.id.gv_pop)!!
            return (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid).findViewById<TextView>(R.id.txt)!! }
        }
        prices().single { it.text == "20万以下" }.performClick()
        val marked = androidx.core.content.ContextCompat.getColor(app, R.color.blue_009eff)
        assertEquals(listOf("20万以下"), prices().filter { it.currentTextColor == marked }.map { it.text.toString() })
    }

    /** Back on 赚个人车 before its guide is passed, the list loaded again: the guide is shown once, not twice over. */
    @Test
    fun theGuideShowsOnceWhenTheListLoadsAgain() {
        certified("13800000448")
        add(conditions(), null, "20万以上")
        val tools = catalogue(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        touch(catalogueRows(tools).single { texts(it).contains("赚个人车") })
        val screen = Robolectric.buildActivity(PersonalCarActivity::class.java, shadowOf(tools).nextStartedActivity).setup()
        val content = screen.get().findViewById<ViewGroup>(android.R.id.content)!!
        waitFor { content.childCount == 3 } // the list, the guide over it and its button
        val loaded = screen.get().adapter.data
        screen.pause().stop().restart().start().resume() // away and back
        waitFor { screen.get().adapter.data !== loaded }
        assertEquals(3, content.childCount)
    }

    /** The order paid on its confirm screen by the channel; what the result dialog says. */
    private fun pay(order: android.content.Intent, channel: Int): String {
        val sure = Robolectric.buildActivity(OrderSureActivity::class.java, order).setup().get()
        waitFor { sure.model.orderInfo.value != null }
        sure.findViewById<View>(channel)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500)) // a tap counts only a pause after the last one
        sure.findViewById<View>(R.id.tv_pay)!!.performClick()
        var shown: TextView? = null
        waitFor { shown = (sure.supportFragmentManager.findFragmentByTag(PayResultDialogFragment.tag) as? DialogFragment)?.view?.findViewById(R.id.tv_pay_status); shown != null }
        return shown!!.text.toString()
    }
}
