package com.ralrevel.kotlin.modules.search_car

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import kotlinx.android.synthetic.main.activity_search_car_list.*

/**
 * 找车: platform cars, enquiries and new cars in tabs. The "CarSearchMapKey" map of the home search is given
 * to every tab as its first search; "tab" picks the page shown first.
 */
class SearchCarListActivity : MVPActivity() {

    private val titles = listOf("平台车源", "同行求购", "新车批售")
    private val fragments: List<Fragment> by lazy { listOf(PlatformCarFragment(), EnquiryListFragment(), NewCarListFragment()) }

    override fun getLayoutId(): Int = R.layout.activity_search_car_list

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText(intent.getStringExtra("title") ?: "找车")
        val search = intent.getSerializableExtra("CarSearchMapKey")
        for (fragment in fragments) {
            fragment.arguments = Bundle().apply { search?.let { putSerializable("CarSearchMapKey", it) } }
        }
        view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = fragments[position]
            override fun getCount(): Int = fragments.size
            override fun getPageTitle(position: Int): CharSequence = titles[position]
        }
        view_pager.offscreenPageLimit = fragments.size
        tab_layout.setupWithViewPager(view_pager)
        view_pager.currentItem = (intent.getStringExtra("tab") ?: "0").toIntOrNull() ?: 0
    }

    override fun initData() {
    }
}
