/*
 * Shows a pager with one tab that holds a single SessionFragment, opened at the page given by the
 * "tab" intent extra. initViews creates the fragment before the adapter is built, because getItem
 * returns that field for every position. It adds the title before the adapter is attached, so
 * getCount is 1. Each page change records the index and hides the soft keyboard. Going back
 * reports RESULT_OK to the caller, and onDestroy unregisters from EventBus if registered.
 */
package com.ralrevel.kotlin.modules.im

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.google.android.material.tabs.TabLayout
import com.peldevia.utillibrary.NetworkUtil
import com.peldevia.viewlibrary.UselessViewPager
import kotlinx.android.synthetic.main.activity_session.*
import org.greenrobot.eventbus.EventBus

class SessionActivity : MVPActivity() {

    /**
     * Assigned in initSessionFragment, which initViews calls first; reading it before then throws.
     */
    lateinit var sessionFragment: SessionFragment
    /**
     * Starts from the intent extra and changes on each page selection.
     */
    var tabIndex: Int = 0
    /**
     * Its size is the adapter's page count.
     */
    var titles: MutableList<String> = ArrayList()

    override fun getLayoutId() = R.layout.activity_session


    override fun initViews(savedInstanceState: Bundle?) {
        var tabLayout = findViewById<TabLayout>(R.id.tab_layout)

        initSessionFragment()
        rootLayout.removeView(titleBar)

        val pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }

            // The same instance is returned for any position, which holds up only while titles has
            // a single entry.
            override fun getItem(position: Int): Fragment {
                return sessionFragment
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)
            }

            override fun getCount(): Int {
                return titles.size
            }
        }

        // titles is still empty at this point, so no tabs come from this call. setupWithViewPager
        // below builds the tabs from the adapter.
        tabLayout.setTabsFromPagerAdapter(pagerAdapter)
        titles.add("消息")
        findViewById<UselessViewPager>(R.id.view_pager).adapter = pagerAdapter


        findViewById<UselessViewPager>(R.id.view_pager).offscreenPageLimit = 1

        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.view_pager))

        // A missing extra falls back to page 0. A non-numeric value makes parseInt throw
        // NumberFormatException.
        val tab = intent.getStringExtra("tab") ?: "0"
        tabIndex = Integer.parseInt(tab)
        findViewById<UselessViewPager>(R.id.view_pager).currentItem = tabIndex
        findViewById<UselessViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                titleBar.invalidate()
                tabIndex = position
                NetworkUtil.hideSoftInput(this@SessionActivity)
            }
        })


    }

    override fun initData() {
        v_back.setSingleClickListener { onBackPressed() }
    }

    private fun initSessionFragment() {
        sessionFragment = SessionFragment(false)
    }

    /**
     * Every back press returns RESULT_OK with an empty Intent before the activity finishes.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, Intent())
        super.onBackPressed()
    }


    override fun onDestroy() {
        super.onDestroy()
        // The check skips unregistering when this activity is not subscribed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    val className: String = javaClass.name

}
