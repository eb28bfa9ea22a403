/*
 * Screen with a title bar and tabs over a pager of promotion pages. initViews sets the title and
 * shows a right button that logs an event and opens a web page. It builds a GeneralizePagerAdapter
 * from the "selectedType" string (default empty) and the need pager type, links the tabs to the
 * pager, jumps to a starting page, and then logs page selections.
 */
package com.ralrevel.kotlin.modules.generalize.need

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.ralrevel.kotlin.modules.generalize.GeneralizePagerAdapter
import com.ralrevel.kotlin.util.getInt
import com.ralrevel.kotlin.util.getString
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.modules.MVPActivity
import com.google.android.material.tabs.TabLayout
import com.peldevia.utillibrary.EventTracker
import kotlinx.android.synthetic.main.activity_generalize_my_or_need.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class NeedGeneralizeActivity : MVPActivity() {

    override fun getLayoutId(): Int = R.layout.activity_generalize_my_or_need

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.setTitle("我要推广")
        titleBar.rightButton.apply {
            visibility = View.VISIBLE
            text = "推广渠道"
            onClick {
                EventTracker(this@NeedGeneralizeActivity).putParam("来源", "我要推广").track("进入推广H5")
                // The URL is DataLoader.BASE_SERVER with the H5 path appended, passed under the
                // "url" key.
                startActivity<SimpleWebViewActivity>("url" to DataLoader.BASE_SERVER + "/h5pages/H5pages/extension")
            }
        }
        val selectedType = getString("selectedType", "")
        view_pager.adapter = GeneralizePagerAdapter(selectedType, supportFragmentManager, GeneralizePagerAdapter.needPagerType)
        // Linking the tabs before setCurrentItem keeps the selected tab in step with the starting
        // page.
        tab_layout.setupWithViewPager(view_pager)

        // The "pager" value defaults to 0, and false jumps without animation. The listener is
        // added only after this jump, so the starting page logs no selection event.
        view_pager.setCurrentItem(getInt("pager", 0), false)

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Only positions 0 and 1 log an event; any other position does nothing.
                when (position) {
                    0 -> {
                        EventTracker(this@NeedGeneralizeActivity).putParam("来源", "我要推广_竞价推广").track("进入我要推广_套餐推广")
                    }
                    1 -> {
                        EventTracker(this@NeedGeneralizeActivity).putParam("来源", "我要推广_套餐推广").track("进入我要推广_竞价推广")
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun initData() {
    }

    fun initListeners() {
    }
}
