package com.ralrevel.kotlin.modules.main

import com.ralrevel.kotlin.modules.auth.certify
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chenenyu.router.Router
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.ralrevel.kotlin.data.CarCountInfo
import com.ralrevel.kotlin.modules.cars.postUsedCar
import com.ralrevel.price.R
import com.ralrevel.price.activity.LoginActivity
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.logIn
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import com.ralrevel.stubserver.touchedUntil
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.modules.car_viewer.CarViewerActivity
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import android.view.ViewGroup
import com.peldevia.viewlibrary.refresh.RefreshEmptyView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.modules.auction.AuctionListActivity
import com.ralrevel.kotlin.modules.my.coupon.MyCouponsActivity
import com.ralrevel.kotlin.modules.my.coupon.giftTaken
import com.ralrevel.kotlin.modules.pay.rechargePaid
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.kotlin.modules.visitor.postedCarOpenedByAnother
import com.ralrevel.price.activity.logInAs
import com.ralrevel.stubserver.texts
import org.junit.Assert.assertTrue
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.ViewFlipper
import com.ralrevel.kotlin.modules.auth.AuthProgressActivity
import com.ralrevel.kotlin.modules.auth.shopNamed
import com.ralrevel.stubserver.started
import android.widget.GridView
import androidx.fragment.app.DialogFragment
import com.ralrevel.kotlin.modules.my.set_meal.SurplusSetMealDialog
import com.ralrevel.kotlin.modules.pay.GoldRechargeActivity
import com.ralrevel.kotlin.modules.pay.boughtWithCoins
import com.ralrevel.kotlin.modules.pricetool.fromMine
import com.ralrevel.price.activity.SimpleWebViewActivity

@RunWith(HostRunner::class)
class MineFragmentTest {

    @get:Rule
    val serverRule = ServerRule()

    @Suppress("UNCHECKED_CAST")
    @Test
    fun mineTabShowsTheLoggedInUser() {
        val app = RuntimeEnvironment.getApplication()
        startAgreed()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("page", "4")).setup().get()
        waitFor { main.findViewById<TextView>(R.id.name)!!.text == "点击登录" }

        // A user the server knows by name logs in.
        (serverRule.server.store["start.users"] as MutableMap<String, Any>)["13800000011"] =
            mapOf("user_id" to "77", "uuid" to "u77", "tel" to "13800000011", "user_name" to "王五", "cert_status" to 2)
        logIn(serverRule.server, Robolectric.buildActivity(LoginActivity::class.java).setup().get(), "13800000011")
        // The login's refresh reaches the tab that is already open.
        waitFor { main.findViewById<TextView>(R.id.name)!!.text == "王五" }
        // its certificate mark beside the name, a square that shows
        val cert = main.findViewById<View>(R.id.iv_cert)!!
        waitFor { cert.isShown && cert.width > 1 }
        assertEquals(cert.width, cert.height)
    }

    private fun mine(): MainActivity = Robolectric.buildActivity(MainActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("page", "4")).setup().get()

    /** The shown TextView inside v whose text is word. */
    private fun word(v: View, word: String): TextView? = when (v) {
        is TextView -> v.takeIf { it.isShown && it.text.toString() == word }
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { word(v.getChildAt(it), word) }
        else -> null
    }

    /** The account cells 我的 shows, each its value and word. */
    private fun cells(main: MainActivity) = main.findViewById<RecyclerView>(R.id.rv_my_account)!!.let { rv -> (0 until rv.childCount).map { texts(rv.getChildAt(it)) } }

    /** The mark beside the name: blue once the user's 商家认证 passed, a touch opening its state; grey for a user with none. */
    @Test
    fun theCertificateMarkShowsEachUsersCertificate() {
        startAgreed()
        logInAs(serverRule.server, "13800000018")
        shopNamed("好车行三店")
        fun mark(main: MainActivity) = main.findViewById<ImageView>(R.id.iv_cert)!!.let { it to (it.drawable as? GradientDrawable)?.color?.defaultColor }
        val main = mine()
        waitFor { mark(main).let { (v, colour) -> v.isShown && colour == 0xFF2A8CFF.toInt() } }
        touch(mark(main).first)
        val state = Robolectric.buildActivity(AuthProgressActivity::class.java, started(AuthProgressActivity::class.java)).setup().get()
        assertEquals("审核通过", state.findViewById<TextView>(R.id.auth_progress_type_desc)!!.text.toString())
        logInAs(serverRule.server, "13800000019")
        val other = mine()
        waitFor { mark(other).let { (v, colour) -> v.isShown && colour == 0xFFCCCCCC.toInt() } }
    }

    /** 我的's account cells: each user's coins and coupons, 优惠券 opening his coupons. */
    @Test
    fun theAccountCellsShowEachUsersCoinsAndCoupons() {
        val app = RuntimeEnvironment.getApplication()
        giftTaken(serverRule.server, "13800000014") // two coupons
        rechargePaid(serverRule.server) // 10 coins
        val main = mine()
        waitFor { cells(main) == listOf(listOf("10", "金币"), listOf("2", "优惠券"), listOf("0", "套餐")) }
        while (shadowOf(app).nextStartedActivity != null) Unit
        touch(word(main.findViewById(R.id.rv_my_account)!!, "优惠券")!!)
        assertEquals(MyCouponsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        logInAs(serverRule.server, "13800000015")
        val other = mine()
        waitFor { cells(other) == listOf(listOf("0", "金币"), listOf("0", "优惠券"), listOf("0", "套餐")) }
    }

    /**
     * 我的's 套餐: touched with none, nothing opens; 30 coins recharged from 金币 buy two packages on the membership card's
     * page, and 套餐 then opens what is left of each; another user holds none.
     */
    @Test
    fun thePackagesCellOpensWhatIsLeftOfTheUsersPackages() {
        startAgreed()
        logInAs(serverRule.server, "13800000010")
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("page", "4")).setup()
        val main = home.get()
        fun packages() = word(main.findViewById(R.id.rv_my_account)!!, "套餐")
        waitFor { packages() != null }
        touch(packages()!!) // none yet: nothing opens
        val recharge = fromMine(main, "金币") { (it.parent as View).findViewById<TextView>(R.id.tv_content)!!.text != "--" } as GoldRechargeActivity
        waitFor { recharge.findViewById<GridView>(R.id.gv_vindition)!!.childCount > 1 }
        touch(recharge.findViewById<GridView>(R.id.gv_vindition)!!.getChildAt(1)) // 30金币
        for (id in listOf(R.id.ck_alipay, R.id.cb_agreement, R.id.text_submit)) touch(recharge.findViewById(id)!!)
        waitFor { serverRule.server.store["orders"] != null }
        @Suppress("UNCHECKED_CAST")
        (serverRule.server.store["orders"] as List<MutableMap<String, Any>>).single()["trade_state"] = "SUCCESS" // paid
        val page = touchedUntil(SimpleWebViewActivity::class.java) { main.findViewById(R.id.rl_account) }
        for (name in listOf("客源管理套餐（30天）", "车源管理套餐（30天）")) boughtWithCoins(serverRule.server, page, name)
        home.pause().resume()
        waitFor { cells(main).contains(listOf("2", "套餐")) }
        touch(packages()!!)
        var rows: RecyclerView? = null
        waitFor { rows = (main.supportFragmentManager.findFragmentByTag(SurplusSetMealDialog.tag) as? DialogFragment)?.view?.findViewById(R.id.rv_items); rows?.childCount == 2 }
        assertEquals(listOf(listOf("1次", "客源管理套餐（30天）"), listOf("1次", "车源管理套餐（30天）")), (0..1).map { texts(rows!!.getChildAt(it)) })
        logInAs(serverRule.server, "13800000009")
        val other = mine()
        waitFor { cells(other).contains(listOf("0", "套餐")) }
    }

    /** 我的's order menu opens the user's 竞拍记录 (his won auctions): a dealer with no deposit has none. */
    @Test
    fun theOrderMenuOpensTheUsersAuctionRecords() {
        startAgreed()
        logInAs(serverRule.server, "13800000016")
        val main = mine()
        // found anew and touched again should a later load of 我的 lay its order menu out anew
        val opened = touchedUntil(AuctionListActivity::class.java) { word(main.findViewById(R.id.order_list)!!, "竞拍记录") }
        val list = Robolectric.buildActivity(AuctionListActivity::class.java, opened).setup().get()
        val layout = list.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        waitFor { (0 until layout.childCount).any { layout.getChildAt(it).let { v -> v is RefreshEmptyView && v.visibility == View.VISIBLE } } }
    }

    /** The server's switch shows 我的's 客源线索 entry with the user's new viewers, which opens the buyers who viewed his cars. */
    @Test
    fun mineOpensTheViewersOfTheUsersCars() {
        val app = RuntimeEnvironment.getApplication()
        postedCarOpenedByAnother(serverRule.server, "13800000013", "13800000017")
        logInAs(serverRule.server, "13800000013")
        waitFor { OnlineInfoHelp.getOnLineInfo().onOff.isCarViewer } // the start's own request for the switches
        val main = mine()
        val entry = main.findViewById<View>(R.id.ll_car_viewer)!!
        waitFor { entry.isShown && texts(entry) == listOf("客源线索", "1") }
        while (shadowOf(app).nextStartedActivity != null) Unit
        touch(entry)
        assertEquals(CarViewerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        logInAs(serverRule.server, "13800000017") // the viewer has none
        val other = mine().findViewById<View>(R.id.ll_car_viewer)!!
        waitFor { texts(other) == listOf("客源线索", "0") }
    }

    @Test
    fun mineTabShowsTheUsersCarCountsAndMembership() {
        val app = RuntimeEnvironment.getApplication()
        startAgreed()
        logIn(serverRule.server, Robolectric.buildActivity(LoginActivity::class.java).setup().get(), "13800000012")
        // The user posts a used car with its five photos and a price.
        certify()
        postUsedCar(Router.build("release_car").getIntent(app)!!,
                "\"series_id\":201,\"series_name\":\"宝马3系\",\"model_id\":20102,\"model_name\":\"2019款 320i 运动套装\"", "22.5")

        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("page", "4")).setup().get()
        val cars = main.findViewById<RecyclerView>(R.id.rv_my_cars)!!
        waitFor { (cars.adapter as RBAdapter<*>).data.map { (it as CarCountInfo).content } == listOf("1", "1", "0") }
        waitFor { main.findViewById<TextView>(R.id.tv_vip_status)!!.text == "未开通" }
        // a new user follows nobody, has no fans and has posted nothing to the peer circle
        waitFor { listOf(R.id.tv_follow_num, R.id.tv_fans_num, R.id.tv_moments_num).map { main.findViewById<TextView>(it)!!.text.toString() } == listOf("0", "0", "0") }
    }

    /** 我的's membership card rolls the server's two texts once each, also after the screen comes back and loads the card again. */
    @Test
    fun theMembershipCardRollsEachTextOnceAfterAResume() {
        startAgreed()
        logInAs(serverRule.server, "13800000022")
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("page", "4")).setup()
        val flipper = home.get().supportFragmentManager.findFragmentByTag("tab4")!!.requireView().findViewById<ViewFlipper>(R.id.vf)!!
        fun pages() = (0 until flipper.childCount).map { flipper.getChildAt(it).findViewById<TextView>(R.id.tv_name)!!.text.toString() }
        val rolled = listOf("会员查询享折扣", "会员发车不限量")
        waitFor { pages() == rolled }
        val first = flipper.getChildAt(0)
        home.pause().resume()
        waitFor { flipper.childCount != 2 || flipper.getChildAt(0) !== first } // the card bound again
        assertEquals(rolled, pages())
    }
}
