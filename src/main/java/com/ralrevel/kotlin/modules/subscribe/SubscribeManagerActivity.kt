/*
 * Shows two subscription lists as tabs of a ViewPager, with a PlatformSubscribeFragment page and
 * an EnquirySubscribeFragment page. initViews reuses any fragments the pager has already restored
 * and fills the tab titles. It then attaches the adapter, picks the opening tab from the intent,
 * and refreshes a page's data each time the user switches to it.
 */
package com.ralrevel.kotlin.modules.subscribe

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import kotlinx.android.synthetic.main.activity_subscribe_manager.*

/**
 * 订阅管理
 */
class SubscribeManagerActivity : MVPActivity() {

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText(intent.getStringExtra("title") ?: "订阅管理")
        // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>. After
        // recreation, the restored instances are found here, so these references and the refresh
        // calls below reach the fragments the pager actually shows. Otherwise fresh ones are
        // created.
        val platformBillsFragment = supportFragmentManager
            .findFragmentByTag("android:switcher:${R.id.view_pager}:0") as? PlatformSubscribeFragment
            ?: PlatformSubscribeFragment()
        val enquirySubscribeFragment = supportFragmentManager
            .findFragmentByTag("android:switcher:${R.id.view_pager}:1") as? EnquirySubscribeFragment
            ?: EnquirySubscribeFragment()
        // getCount and getPageTitle read titles directly, so the page count and labels follow
        // whatever titles holds when the pager queries them.
        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence? = titles[position]

            override fun getItem(position: Int): Fragment = when (position) {
                0 -> platformBillsFragment
                else -> enquirySubscribeFragment
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)
            }

            override fun getCount(): Int = titles.size
        }
        tab_layout.setTabsFromPagerAdapter(adapter)
        tab_layout.setBackgroundColor(resources.getColor(R.color.white))
        titles.add("平台车源")
        titles.add("同行批发")
        // Both titles are added before the adapter is attached, so the pager and
        // setupWithViewPager see two pages with their labels.
        view_pager.adapter = adapter
        // With only two pages, a limit of 1 keeps both fragments alive while the other is shown.
        view_pager.offscreenPageLimit = 1
        tab_layout.setupWithViewPager(view_pager)
        // A missing tab extra falls back to "0". For example, "1" opens the second page, while a
        // non-numeric value makes parseInt throw.
        view_pager.currentItem = Integer.parseInt(intent.getStringExtra("tab") ?: "0")
        // Registered after currentItem is set, so the opening tab is not refreshed by this
        // listener; only later switches are.
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                titleBar.showDefaultMode()
                when (position) {
                    0 -> {
                        platformBillsFragment.reloadList()
                    }
                    1 -> {
                        enquirySubscribeFragment.refreshData()
                    }
                }
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_subscribe_manager

    override fun initData() {
    }

    var fragments: MutableList<Fragment> = ArrayList()

    var titles: MutableList<String> = ArrayList()


}
