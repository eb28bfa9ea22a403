/*
 * Hosts a two-page pager whose first page is the follow fragment and whose second is the square
 * fragment, with the page count and titles taken from tabTitles. initViews builds both fragments,
 * the adapter and the tabs. It then picks the start page from the "tab" intent extra and requests
 * the circle config, which is broadcast as a sticky event rather than handed to the fragments.
 * selectedPage is shared by the page listener and onResume to decide whether the my-follow button
 * shows, while the city picker shows only on page 1. The config request is kept in
 * configSubscription, which is cancelled before each new request and on destroy.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ralrevel.kotlin.modules.im.FollowActivity
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.parseIntOrDefault
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.event.CircleConfigInfo
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.KeyboardUtils
import com.peldevia.utillibrary.LoginUtils
import kotlinx.android.synthetic.main.layout_micro_circle.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.Subscription

class MicroCircleActivity : MVPActivity() {
    /**
     * Assigned in initViews before the adapter is built, and the adapter returns these same
     * instances, so reading them earlier throws.
     */
    lateinit var circleFollowFragment: CircleFollowFragment
    lateinit var squareFragment: SquareFragment
    lateinit var cityPickLayout: LinearLayout
    lateinit var cityPickContent: TextView
    private lateinit var pageAdapter: FragmentPagerAdapter


    override fun getLayoutId(): Int = R.layout.layout_micro_circle

    /**
     * Index of the page in view, set from the "tab" extra at start and from every page change
     * afterwards.
     */
    private var selectedPage = 0

    /**
     * Holds the config request in flight so a retry or onDestroy can cancel it.
     */
    private var configSubscription: Subscription? = null


    override fun initData() {
        v_back.setSingleClickListener {
            onBackPressed()
        }
        retry.setSingleClickListener {
            loadCircleConfig()
        }
        v_my_follow.setSingleClickListener {
            EventTracker(mContext)
                    .addParam("来源", "同行圈关注tab顶部-全部关注")
                    .track("我的关注")
            // FollowActivity opens only when checkLogin calls back; the qualified this is needed
            // because inside the object, this is the Callback.
            LoginUtils.checkLogin(mContext, object : LoginUtils.Callback {
                override fun callBack() {
                    this@MicroCircleActivity.startActivity<FollowActivity>()
                }
            })
        }
    }


    /**
     * getCount and getPageTitle read this list, so there are as many pages as titles; getItem maps
     * position 0 to the follow fragment and every other position to the square fragment.
     */
    var tabTitles: MutableList<String>  = ArrayList()
    override fun initViews(savedInstanceState: Bundle?) {
        cityPickLayout = ll_city_pick
        cityPickContent = tv_city_content
        initCircleFollowFragment()
        initSquareFragment()
        rootLayout.removeView(titleBar as View?)
        pageAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return if (position == 0) circleFollowFragment else squareFragment
            }

            override fun getPageTitle(position: Int): CharSequence {
                return tabTitles[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)
            }

            override fun getCount(): Int {
                return tabTitles.size
            }
        }
        // tabTitles is still empty here, so the adapter reports 0 pages; both titles are added
        // before the adapter reaches the pager and setupWithViewPager.
        tab_layout.setTabsFromPagerAdapter(pageAdapter)
        tabTitles.add("关注")
        tabTitles.add("广场")
        view_pager.adapter = pageAdapter
        // With only two pages, any limit of 1 or more keeps both fragments attached.
        view_pager.offscreenPageLimit = 3
        tab_layout.setupWithViewPager(view_pager)
        // A missing extra defaults to "0", the follow page; for example "1" gives selectedPage 1,
        // which selects tab 1 and shows the city picker.
        val tab = intent.getStringExtra("tab") ?: "0"
        selectedPage = tab.parseIntOrDefault()

        if (selectedPage == 0) {//关注
            v_my_follow.showOrGone(LoginUtils.isLoggedIn(mContext))
        } else if (selectedPage == 1) {//同行圈
            tab_layout.getTabAt(1)?.select()
            ll_city_pick.showView()
        }
        // currentItem is set before the listener is added, so onPageSelected does not run for the
        // start page; that is why the visibility above is set by hand.
        view_pager.currentItem = selectedPage
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectedPage = position
                KeyboardUtils.hideSoftKeyboard(this@MicroCircleActivity)
                ll_city_pick.showOrGone(position == 1)
                // my-follow needs both page 0 and a logged-in user; the city picker needs only
                // page 1.
                v_my_follow.showOrGone(position == 0 && LoginUtils.isLoggedIn(mContext))

                when (position) {
                    0 ->
                        EventTracker(mContext)
                                .addParam("来源", "从同行圈广场tab切换")
                                .track("进入同行圈-小圈子")
                    1 ->
                        EventTracker(mContext)
                                .addParam("来源", "从同行圈关注tab切换")
                                .track("进入同行圈")
                }
            }
        })

        loadCircleConfig()
    }


    private fun initCircleFollowFragment() {
        circleFollowFragment = CircleFollowFragment()

    }

    private fun initSquareFragment() {
        squareFragment = SquareFragment()
        // A missing owner becomes "0" and every other missing extra becomes an empty string, so
        // the fragment always receives four non-null strings.
        val owner = intent.getStringExtra("owner") ?: "0"
        val dealerId = intent.getStringExtra("dealer_id") ?: ""
        val tag = intent.getStringExtra("tag") ?: ""
        val uuid = intent.getStringExtra("uuid") ?: ""
        val bundle = Bundle()
        bundle.putString("owner", owner)
        bundle.putString("dealer_id", dealerId)
        bundle.putString("tag", tag)
        bundle.putString("uuid", uuid)
        squareFragment.arguments = bundle
    }


    /**
     * Cancelling the previous request first keeps only one request live, for example when retry is
     * tapped twice. The reply is fetched on the io scheduler, wrapped in BaseModel and handled on
     * the main thread.
     */
    fun loadCircleConfig() {
        configSubscription?.unsubscribe()
        configSubscription = HttpUtil.Builder("/pro/v2/dealer-circle/my-circle-config").Obget()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map { BaseModel(it) }
                .subscribe(Action1<BaseModel> { data ->
                    if (!data.status) {
                        // A reply with status false only shows its message; the error panel and
                        // tabs keep their current visibility.
                        this.showToast(data.msg)
                    } else {
                        ll_no_net.goneView()
                        tab_layout.showView()
                        // Fragments receive the config through this event rather than by a direct
                        // call; sticky, as the follow tab may be created after the reply (it
                        // removes the event once handled).
                        EventBus.getDefault().postSticky(CircleConfigInfo(data.data))
                    }
                }, Action1<Throwable> { _ ->
                    ll_no_net.showView()
                    // A failed request shows ll_no_net, whose retry calls loadCircleConfig again,
                    // and keeps the tabs hidden until a successful reply.
                    tab_layout.goneView()
                    HttpUtil.showError(mContext)
                })
    }

    override fun onResume() {
        super.onResume()
        // Login can change while another screen is on top, so visibility is recomputed on each
        // resume from the current page.
        v_my_follow.showOrGone(LoginUtils.isLoggedIn(mContext) && selectedPage == 0)

    }

    override fun onBackPressed() {
        // Back always returns RESULT_OK with an empty Intent to the caller.
        setResult(Activity.RESULT_OK, Intent())
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Unsubscribing stops the reply callbacks from touching views after the activity is gone.
        configSubscription?.unsubscribe()
        super.onDestroy()
    }

}
