package com.ralrevel.kotlin.modules.car_viewer

import com.ralrevel.stubserver.HostRunner
import android.view.View
import android.widget.TextView
import com.chenenyu.router.Router
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.kotlin.modules.pay.boughtWithCoins
import com.ralrevel.kotlin.modules.pay.rechargePaid
import android.content.Intent
import com.ralrevel.price.data.CarViewer
import com.ralrevel.kotlin.modules.visitor.postedCarOpenedByAnother
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import com.ralrevel.stubserver.texts
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.ralrevel.stubserver.waitFor
import com.ralrevel.kotlin.modules.pricetool.touch
import com.google.android.material.tabs.TabLayout
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf

/** Car viewers: another dealer who opens a dealer's car is listed among that dealer's clues only; deleting one drops it. */
@RunWith(HostRunner::class)
class CarViewerTest {
    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()

    private fun viewers(): RefreshLayout {
        val activity = Robolectric.buildActivity(CarViewerActivity::class.java, Router.build("carViewer").getIntent(app)!!).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.refresh_car_viewer)!!
        waitFor { !(list.getChildAt(0) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout).isRefreshing }
        return list
    }

    @Test
    fun aDealerWhoOpensAnothersCarIsHisClueAndIsDeleted() {
        postedCarOpenedByAnother(serverRule.server, "13800000093", "13800000094")
        assertEquals(0, viewers().list.size)

        logInAs(serverRule.server, "13800000093")
        val list = viewers()
        waitFor { list.list.size == 1 }
        val lv = list.listView
        val row = lv.adapter.getView(lv.headerViewsCount, null, lv)
        assertEquals("二手零售 尾号0094看过您的宝马3系 2019款 320i 运动套装", row.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        row.findViewById<View>(R.id.tv_del)!!.performClick()
        waitFor { list.list.isEmpty() }
        assertEquals(0, viewers().list.size)
    }

    /** 联系TA by a non-member: the recharge dialog, whose 去充值 opens the packages page; the clue stays under 未联系, 已联系 lists none. */
    @Test
    fun aNonMembersContactIsTheRechargeDialogAndTheClueStaysUncontacted() {
        postedCarOpenedByAnother(serverRule.server, "13800000095", "13800000096")
        logInAs(serverRule.server, "13800000095")
        val list = viewers()
        val screen = list.context as CarViewerActivity
        val lv = list.listView
        waitFor { list.list.size == 1 && lv.childCount > lv.headerViewsCount }
        touch(lv.getChildAt(lv.headerViewsCount - lv.firstVisiblePosition).findViewById(R.id.rl_call)!!)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains("客源线索属于会员特权，充值会员即可联系对方"))
        touch(dialog.findViewById(R.id.sure)!!)
        assertTrue(shadowOf(screen).nextStartedActivity.getStringExtra("url")!!.contains("newPackage"))
        val tabs = screen.findViewById<TabLayout>(R.id.tab_layout)!!
        touch(tabs.getTabAt(1)!!.view)
        waitFor { list.list.isEmpty() }
        touch(tabs.getTabAt(0)!!.view)
        waitFor { list.list.size == 1 }
    }

    /** 添加日志 on a clue: the job log editor opens with the car viewed and its viewer's number. */
    @Test
    fun aCluesJobLogStartsFromItsCarAndViewer() {
        postedCarOpenedByAnother(serverRule.server, "13800000091", "13800000092")
        logInAs(serverRule.server, "13800000091")
        val list = viewers()
        val lv = list.listView
        waitFor { list.list.size == 1 && lv.childCount > lv.headerViewsCount }
        val editor = com.ralrevel.stubserver.touchedUntil(com.ralrevel.kotlin.modules.job_log.EditJobLogActivity::class.java) {
            lv.getChildAt(lv.headerViewsCount - lv.firstVisiblePosition)?.findViewById(R.id.tv_add_job_log) }
        val info = editor.getSerializableExtra("origin_info") as com.ralrevel.kotlin.data.OriginInfo
        assertEquals(listOf("20102", "13800000092"), listOf(info.model_id, info.customer_tel))
    }

    /** 去充值 opens the packages page; the membership bought there with coins lets 联系TA mark the clue contacted; the viewer is no member (我的). */
    @Test
    fun aMembershipBoughtWithCoinsLetsItsPayerContactAClue() {
        postedCarOpenedByAnother(serverRule.server, "13800000097", "13800000098")
        logInAs(serverRule.server, "13800000097")
        rechargePaid(serverRule.server) // 10 coins
        val list = viewers()
        val lv = list.listView
        waitFor { list.list.size == 1 && lv.childCount > lv.headerViewsCount }
        val call = lv.getChildAt(lv.headerViewsCount - lv.firstVisiblePosition).findViewById<View>(R.id.rl_call)!!
        touch(call)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.message)?.text == "客源线索属于会员特权，充值会员即可联系对方" }
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.sure)!!)
        boughtWithCoins(serverRule.server, shadowOf(list.context as CarViewerActivity).nextStartedActivity, "会员（30天）")
        touch(call)
        waitFor { call.findViewById<TextView>(R.id.tv_call)!!.text == "已联系" }
        val again = viewers()
        assertEquals(0, again.list.size) // no longer under 未联系, but under 已联系
        touch((again.context as CarViewerActivity).findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.view)
        waitFor { again.list.size == 1 }

        logInAs(serverRule.server, "13800000098")
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("page", "4")).setup().get()
        waitFor { main.findViewById<TextView>(R.id.tv_vip_status)!!.text == "未开通" }
    }
}
