/*
 * Shows three MyClueFragment pages under tabs, one page per status title. Each fragment gets a
 * "type" argument from 1 to 3, and the titles list is filled in the same order. As a result, tab i
 * always labels the fragment built with type i + 1.
 */
package com.ralrevel.kotlin.modules.clue

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import kotlinx.android.synthetic.main.activity_my_clue.*

class MyClueActivity : MVPActivity() {
    override fun initData() {

    }

    override fun getLayoutId(): Int =
        R.layout.activity_my_clue

    fun onSetupComplete() {

    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("我的线索")
        val mFragments = arrayListOf<MyClueFragment>()
        val titles = arrayListOf<String>()
        tab_layout.setBackgroundColor(resources.getColor(R.color.white))
        titles.add("审核中")
        titles.add("信息有效")
        titles.add("信息无效")
        // Builds the fragments for types "1", "2" and "3". Adding a page means adding a title and
        // widening this range together, or the adapter's indexes fall out of step.
        for (i in 0..2) {
            val mfragment = MyClueFragment()
            mfragment.arguments = Bundle().apply { putString("type", (i + 1).toString()) }
            mFragments.add(mfragment)

        }
        view_pager.offscreenPageLimit = 0
        view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            override fun getCount(): Int = mFragments.size

            override fun getItem(position: Int): Fragment = mFragments[position]

            override fun getPageTitle(position: Int): CharSequence {

                return titles[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)

            }
        }
        // The adapter is set before the tabs are linked, so their labels come from getPageTitle,
        // which indexes titles by page position.
        tab_layout.setTabsFromPagerAdapter(view_pager.adapter)
        tab_layout.setupWithViewPager(view_pager)
    }
}
