package com.ralrevel.price.activity

import com.ralrevel.stubserver.HostRunner
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ralrevel.kotlin.modules.tourists.TouristsListActivity
import com.ralrevel.stubserver.waitFor
import com.ralrevel.kotlin.modules.application.DingjiaApplication
import com.ralrevel.kotlin.modules.main.MineFragment
import com.ralrevel.kotlin.modules.pricetool.PriceToolFragment
import com.ralrevel.kotlin.modules.user.PrivacyConstants
import com.ralrevel.kotlin.modules.user.PrivacyStatementActivity
import com.ralrevel.price.R
import com.ralrevel.price.event.MainPagerEvent
import com.ralrevel.price.fragment.HomeFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.ralrevel.stubserver.ServerRule
import org.junit.Rule
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chenenyu.router.Router
import com.ralrevel.kotlin.modules.auth.certify
import com.ralrevel.kotlin.modules.cars.postUsedCar
import com.ralrevel.kotlin.modules.dealer.DealerCardActivity
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.stubserver.texts

/**
 * The start: the manifest's Application runs its startup tasks, MainActivity opens on the home tab,
 * and the bottom bar and MainPagerEvent switch the tab fragment shown in `content`.
 */
@RunWith(HostRunner::class)
class MainActivityTest {

    @get:Rule
    val serverRule = ServerRule()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** As after the user agreed to the privacy statement once. */
    private fun agreed() = PrivacyConstants.setNeedShowPrivacy(RuntimeEnvironment.getApplication())

    @Test
    fun firstStartShowsThePrivacyStatementFirst() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertTrue(controller.get().isFinishing)
        val next = shadowOf(controller.get()).nextStartedActivity
        assertEquals(PrivacyStatementActivity::class.java.name, next.component!!.className)
        assertEquals(PrivacyStatementActivity.PrivacyType.FIRST_START,
            next.getSerializableExtra(PrivacyStatementActivity.privacyType_key))
    }

    /** The first start's statement: 《隐私政策》 and 《安途之家平台服务协议》, touched in its words, open their pages. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // its words laid out as a device draws them
    fun theStatementsAgreementsOpenTheirPages() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val statement = Robolectric.buildActivity(PrivacyStatementActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val words = com.ralrevel.stubserver.settled { statement.findViewById<android.widget.TextView>(R.id.tv_bottom_content) } as android.widget.TextView
        for (title in listOf("隐私政策", "安途之家平台服务协议")) {
            val at = words.text.indexOf("《$title》") + title.length / 2 + 1 // its middle, where the laid-out words show it
            val line = words.layout.getLineForOffset(at)
            val xy = IntArray(2).also(words::getLocationInWindow)
            val x = xy[0] + words.totalPaddingLeft + words.layout.getPrimaryHorizontal(at)
            val y = xy[1] + words.totalPaddingTop + (words.layout.getLineTop(line) + words.layout.getLineBottom(line)) / 2f
            for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) words.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0))
            val page = com.ralrevel.stubserver.started(com.ralrevel.price.activity.SimpleWebViewActivity::class.java).getStringExtra("url")!!
            assertTrue(page, java.net.URL(page).readText().contains("<h3>$title</h3>"))
        }
    }

    /** The tab fragments (tagged "tab<index>") that are showing; helpers such as image loaders add others. */
    private fun shown(activity: MainActivity) =
        activity.supportFragmentManager.fragments.filter { it.tag?.startsWith("tab") == true && !it.isHidden }

    @Test
    fun appStartsOnHomeAndTheBottomBarSwitchesTabs() {
        assertTrue(RuntimeEnvironment.getApplication() is DingjiaApplication)
        agreed()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertEquals(MainPagerEvent.MAIN, activity.currentTab)
        assertTrue(shown(activity).single() is HomeFragment)
        assertTrue(activity.findViewById<View>(R.id.tv_home)!!.isSelected)

        activity.findViewById<View>(R.id.mine)!!.performClick()
        idle()
        assertEquals(MainPagerEvent.MINE, activity.currentTab)
        assertTrue(shown(activity).single() is MineFragment)
        assertTrue(activity.findViewById<View>(R.id.tv_mine)!!.isSelected)
        assertFalse(activity.findViewById<View>(R.id.tv_home)!!.isSelected)

        // Back to home: the first fragment is shown again, not made anew.
        val home = activity.supportFragmentManager.findFragmentByTag("tab0")
        activity.findViewById<View>(R.id.home)!!.performClick()
        idle()
        assertTrue(shown(activity).single() === home)
    }

    @Test
    fun theLoanTabShowsThePackagesPage() {
        agreed()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        activity.findViewById<View>(R.id.loan)!!.performClick()
        idle()
        val tab = shown(activity).single() as com.ralrevel.kotlin.modules.main.TabWebViewFragment
        assertTrue(java.net.URL(tab.webUrl).readText().contains("会员查询享折扣"))
        // A link to another site opens in the browser, not in the page that holds the bridge.
        val web = activity.findViewById<android.webkit.WebView>(R.id.web_view)!!
        val client = shadowOf(web).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(web, tab.webUrl.substringBefore("?") + "?type=1"))
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/page"))
        assertEquals("https://other.example/page", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun pageExtraAndMainPagerEventPickTheTab() {
        agreed()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("page", "4")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        assertEquals(MainPagerEvent.MINE, activity.currentTab)

        EventBus.getDefault().post(MainPagerEvent(MainPagerEvent.PRICE_TOOL))
        idle()
        assertEquals(MainPagerEvent.PRICE_TOOL, activity.currentTab)
        assertTrue(shown(activity).single() is PriceToolFragment)
    }

    @Test
    fun homeShowsTheBuyersCardsWhichOpenTheBuyers() {
        startAgreed()
        logInAs(serverRule.server, "13800000471")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = home.get()
        val buyers = activity.findViewById<TextView>(R.id.tv_number_right)!!
        waitFor { buyers.text.toString() == "新商机：6" } // the owners' cars the server holds, none bought yet
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cv_post)!!.visibility)
        assertEquals("新访客：0", activity.findViewById<TextView>(R.id.tv_number_left)!!.text.toString())
        activity.findViewById<View>(R.id.fl_tourists_right)!!.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(TouristsListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** The home's recommended dealers: another dealer who logged in, with his car on sale, not the asker; a touch opens his card. */
    @Test
    fun homeRecommendsADealerWhoLoggedInBefore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        startAgreed()
        logInAs(serverRule.server, "13800000472")
        certify()
        postUsedCar(Router.build("release_car").getIntent(RuntimeEnvironment.getApplication())!!, "\"series_id\":201,\"series_name\":\"宝马3系\",\"model_id\":20102,\"model_name\":\"2019款 320i 运动套装\"", "22.5")
        logInAs(serverRule.server, "13800000473")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val pages = home.get().findViewById<ViewPager2>(R.id.vp2)!!.getChildAt(0) as RecyclerView
        waitFor { pages.findViewHolderForAdapterPosition(1)?.let { texts(it.itemView) }?.let { it.first() == "138****0472" && it.last() == "1" } == true }
        assertFalse(texts(home.get().findViewById(R.id.shop_recommend)!!).contains("138****0473"))
        touch(pages.findViewHolderForAdapterPosition(1)!!.itemView)
        assertEquals(DealerCardActivity::class.java.name, shadowOf(home.get()).nextStartedActivity.component!!.className)
        home.pause().stop().destroy()
    }

    /** A login while the app runs reloads the home's recommended dealers: the card then names the dealer the new user doesn't follow, whose card shows 加关注 and 聊一聊. */
    @Test
    fun aLoginReloadsTheHomesRecommendedDealers() {
        startAgreed()
        logInAs(serverRule.server, "13800000476")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val shops = home.get().findViewById<View>(R.id.shop_recommend)!!
        waitFor { texts(shops).contains("虚位以待") }
        logInAs(serverRule.server, "13800000477")
        val pages = home.get().findViewById<ViewPager2>(R.id.vp2)!!.getChildAt(0) as RecyclerView
        waitFor { pages.findViewHolderForAdapterPosition(1)?.let { texts(it.itemView) }?.firstOrNull() == "138****0476" }
        touch(pages.findViewHolderForAdapterPosition(1)!!.itemView)
        val card = Robolectric.buildActivity(DealerCardActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup().get()
        waitFor { card.findViewById<TextView>(R.id.tv_dealer_name)!!.text.toString() == "138****0476" }
        assertTrue(texts(card.findViewById(R.id.bottom_ic_container)!!).containsAll(listOf("加关注", "聊一聊")))
        home.pause().stop().destroy()
    }
}
