/*
 * Shows the user's coupons as tabs, one CouponListFragment for each business type, inside a
 * ViewPager. initViews builds a fixed list of tags, each with a label and a business type value.
 * It creates one fragment per tag, with that tag's value as its business_type argument, and opens
 * the tab whose value matches the intent's business_type extra. CouponPagerAdapter reads both the
 * fragments and tags lists by position, so both must be filled before the adapter is attached. The
 * title bar's right button opens CouponHistoryActivity.
 */
package com.ralrevel.kotlin.modules.my.coupon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ralrevel.price.R
import com.ralrevel.price.data.TagInfo
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.utillibrary.EventTracker
import kotlinx.android.synthetic.main.activity_my_coupons.*
import org.jetbrains.anko.startActivity

class MyCouponsActivity : MVPActivity() {
    private var fragments: MutableList<Fragment>? = null
    private var tags: MutableList<TagInfo>? = null

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.setTitle("优惠券")
        fragments = ArrayList()
        layoutInflater = LayoutInflater.from(this)
        tags = ArrayList()
        tags!!.add(TagInfo("综合车况查询", "26"))
        tags!!.add(TagInfo("维保查询", "3"))
        tags!!.add(TagInfo("碰撞记录", "6"))
        tags!!.add(TagInfo("车型识别", "1"))
        tags!!.add(TagInfo("精准定价", "2"))
        tags!!.add(TagInfo("车况定价", "7"))
        tags!!.add(TagInfo("其他", "9999"))
        val intent = intent
        val type = intent.getStringExtra("business_type")
        // check stays 0 when the extra is missing or matches no tag, so the first tab opens.
        var check = 0
        var i = 0
        while (i < tags!!.size) {
            val fragment = CouponListFragment()
            val bundle = Bundle()
            bundle.putString("business_type", tags!![i].value)
            // For example, an extra of "6" matches the third tag, which gives check = 2.
            if (tags!![i].value == type) {
                check = i
            }
            fragment.arguments = bundle
            fragments!!.add(fragment)
            tab_layout.addTab(tab_layout.newTab().setText(tags!![i].type))
            i++
        }
        val adapter = CouponPagerAdapter(supportFragmentManager)
        viewpager_coupons.adapter = adapter
        // A limit equal to the tag count keeps every page within range of any current page, so
        // each fragment's list stays loaded while the user swipes.
        viewpager_coupons.offscreenPageLimit = tags!!.size
        // After this call, the tab titles come from the adapter's getPageTitle, which returns the
        // same tag labels.
        tab_layout.setupWithViewPager(viewpager_coupons)
        tab_layout.setTabsFromPagerAdapter(adapter)
        viewpager_coupons.currentItem = check
        // The tab is selected as well as the page, so the indicator matches the page chosen by
        // check.
        tab_layout.getTabAt(check)!!.select()
        setupHeader()
    }

    private fun setupHeader() {
        titleBar.setRightButtonText("历史记录")
        titleBar.setRightClickListener(View.OnClickListener { startActivity<CouponHistoryActivity>() })
        titleBar.showRightButton()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_coupons
    }

    override fun initData() {

    }

    /**
     * Items are not created here: getItem returns the fragments built in initViews. getCount
     * returns 0 while the list is null.
     */
    inner class CouponPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments!![position]
        }

        override fun getCount(): Int {
            return fragments?.size ?: 0
        }

        override fun getPageTitle(position: Int): CharSequence {
            return tags!![position].type
        }

        /**
         * This overload and the ViewGroup one below log the same entry event, with the tag label
         * as its source, whenever the pager instantiates that page.
         */
        override fun instantiateItem(container: View, position: Int): Any {
            EventTracker(this@MyCouponsActivity.context).addProperty("来源", tags!![position].type).track("进入优惠券")
            return super.instantiateItem(container, position)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            EventTracker(this@MyCouponsActivity.context).addProperty("来源", tags!![position].type).track("进入优惠券")
            return super.instantiateItem(container, position)
        }

    }



}
