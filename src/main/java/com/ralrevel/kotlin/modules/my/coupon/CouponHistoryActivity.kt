/*
 * Shows coupon history in two tabs. The activity sets its title and layout, then binds a pager
 * whose adapter creates one CouponHistoryFragment per tab. It links the tab layout to that pager,
 * so the tab labels come from getPageTitle.
 */
package com.ralrevel.kotlin.modules.my.coupon

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import kotlinx.android.synthetic.main.activity_coupon_history.*

/**
 * 优惠券历史记录页
 */
class CouponHistoryActivity : MVPActivity() {
    // Given to the first tab's fragment, which sends it as the "from" request parameter;
    // CouponHistoryAdapter shows the used tag icon only for "1".
    private val usedType: String = "1"
    private val expiredType: String = "2"
    override fun initData() {
        setTitleText("历史记录")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_coupon_history
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setupViewPager()
    }

    private fun setupViewPager() {
        val adapter = CouponPagerAdapter(supportFragmentManager)
        vp.adapter = adapter
        tab_layout.setupWithViewPager(vp)
    }

    private inner class CouponPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) "已使用" else "已过期"
        }

        /**
         * Position 0 maps to the used type and any other position to the expired type; getCount
         * limits positions to 0 and 1.
         */
        override fun getItem(position: Int): Fragment {
            return if (position == 0) CouponHistoryFragment(usedType) else CouponHistoryFragment(expiredType)
        }

        override fun getCount(): Int {
            return 2
        }
    }
}
