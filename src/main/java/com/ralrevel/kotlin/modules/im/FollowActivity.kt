/*
 * Shows two tab pages, a follow list and a fans list, in a ViewPager tied to a tab strip whose
 * titles carry counts. initViews registers on EventBus, builds both fragments, removes the title
 * bar and wires the adapter to the titles list, then opens the tab named by the "tab" extra.
 * Recommended people are fetched in initData and again on each FollowContactEvent, and each
 * non-null result goes to both fragments. updateTabTitles rewrites the titles and refreshes the
 * adapter, and onDestroy unregisters from EventBus.
 */
package com.ralrevel.kotlin.modules.im

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ralrevel.kotlin.modules.peer_circle.PeerCircleRepo
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.event.FollowContactEvent
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.NetworkUtil
import kotlinx.android.synthetic.main.activity_session.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FollowActivity : MVPActivity() {
    override fun getLayoutId() =R.layout.activity_session

    override fun initViews(savedInstanceState: Bundle?) {
        // EventBus rejects a second registration of the same subscriber, so registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Both fragments must exist before the adapter's getItem reads these lateinit fields.
        initFollowFragment()
        initFansFragment()
        rootLayout.removeView(titleBar as View)
        pageAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            override fun getItem(position: Int): Fragment {
                // Position 0 is the follow list and every other position is the fans list.
                // getCount is the size of titles, which is 2 here.
                return if (position == 0) followFragment else fansFragment
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                super.destroyItem(container, position, obj)
            }

            override fun getCount(): Int {
                return titles.size
            }
        }

        tab_layout!!.setTabsFromPagerAdapter(pageAdapter)
        // The titles are filled before the adapter is attached, so getCount gives 2. Index 0 holds
        // the follow title and index 1 the fans title, matching getItem.
        titles!!.add("关注 0")
        titles!!.add("粉丝 0")
        view_pager!!.adapter = pageAdapter
        view_pager!!.offscreenPageLimit = 1
        tab_layout!!.setupWithViewPager(view_pager)

        val tab = intent.getStringExtra("tab") ?: "0"
        tabIndex = tab.toInt()

        view_pager!!.currentItem = tabIndex
        view_pager!!.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                titleBar!!.invalidate()
                tabIndex = position
                NetworkUtil.checkNetwork(this@FollowActivity)
                when (position) {
                    // The source label names the tab being left: selecting 0 means the user came
                    // from the fans tab.
                    0 -> EventTracker(mContext).param("来源", "从我的粉丝tab切换").track("我的关注")
                    1 -> EventTracker(mContext).param("来源", "从我的关注tab切换").track("进入我的粉丝页")
                }
            }
        })
    }

    override fun initData() {
        v_back.setSingleClickListener { onBackPressed() }
        loadMayKnowPeople()
    }

    private fun loadMayKnowPeople() {
        // A null result leaves both fragments unchanged.
        PeerCircleRepo.fetchRecommendFollow(mContext, function = {
            it?.let {
                fansFragment.showMayKnowList(it)
                followFragment.updateMayKnowPeople(it)
            }
        })
    }

    private fun initFollowFragment() {
        followFragment = FollowFragment()
    }

    private fun initFansFragment() {
        fansFragment = FansFragment()
    }

    fun updateTabTitles(follow: Int , fans: Int ) {
        titles[0] = "关注 $follow"
        titles[1] = "粉丝 $fans"
        // If either count is -1, both titles show dashes. For example, (3, -1) gives "关注 --" and
        // "粉丝 --".
        if (follow == -1 || fans == -1) {
            titles[0] = "关注 --"
            titles[1] = "粉丝 --"
        }
        // Refreshing the adapter makes the linked tab strip read the new page titles.
        pageAdapter.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        // Back always returns RESULT_OK with an empty Intent.
        setResult(RESULT_OK, Intent())
        super.onBackPressed()
    }

    var tabIndex: Int = 0
    var titles: MutableList<String> = ArrayList()
    private lateinit var pageAdapter: FragmentPagerAdapter
    val className = javaClass.name
    lateinit var followFragment: FollowFragment
    lateinit var fansFragment: FansFragment


    /**
     * This runs on the main thread because it goes on to update the fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleFollowStatus(event: FollowContactEvent) {
        loadMayKnowPeople()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
