/*
 * Builds a two-page pager whose fragment pair depends on pagerType: the need fragments when it
 * equals needPagerType, otherwise the my fragments. In either pair, position 0 is a package
 * fragment and position 1 a bidding fragment, and page titles use the same indices.
 */
package com.ralrevel.kotlin.modules.generalize

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ralrevel.kotlin.modules.generalize.my.MyBiddingGeneralizeFragment
import com.ralrevel.kotlin.modules.generalize.my.MyPackageGeneralizeFragment
import com.ralrevel.kotlin.modules.generalize.need.NeedBiddingGeneralizeFragment
import com.ralrevel.kotlin.modules.generalize.need.NeedPackageGeneralizeFragment
import com.ralrevel.kotlin.util.putStringArgument
import com.ralrevel.price.modules.MvpFragment

/**
 * Any pagerType other than needPagerType, including the default, selects the my fragments.
 */
class GeneralizePagerAdapter(private val selectedType: String, fm: FragmentManager, private val pagerType: Int = myPagerType) : FragmentPagerAdapter(fm) {
    companion object {
        val myPagerType = 1
        val needPagerType = 2
    }

    override fun getItem(position: Int): Fragment {
        val fragment: MvpFragment
        if (pagerType == needPagerType) {
            fragment = when (position) {
                1 -> NeedBiddingGeneralizeFragment()
                else -> NeedPackageGeneralizeFragment()
            }
        } else {
            fragment = when (position) {
                1 -> MyBiddingGeneralizeFragment()
                else -> MyPackageGeneralizeFragment()
            }
        }
        // Only the bidding page receives selectedType, under the key "selectedType"; the package
        // page gets no argument.
        if (position == 1) {
            fragment.putStringArgument("selectedType", selectedType)
        }
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> "套餐推广"
            1 -> "竞价推广"
            else -> ""
        }
    }

    override fun getCount(): Int {
        // With a fixed count of two, only positions 0 and 1 are requested, so each else branch
        // serves position 0.
        return 2
    }

}
