/*
 * Shows the my-promotion screen as tab pages backed by GeneralizePagerAdapter and opens on the
 * page named by the "pager" extra. It logs a tracking event whenever the user switches between
 * pages 0 and 1. Pressing back also sends the user to MainActivity.
 */
package com.ralrevel.kotlin.modules.generalize.my

import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.ralrevel.kotlin.modules.generalize.GeneralizePagerAdapter
import com.ralrevel.kotlin.util.getString
import com.ralrevel.price.R
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.utillibrary.EventTracker
import kotlinx.android.synthetic.main.activity_generalize_my_or_need.*

class MyGeneralizeActivity : MVPActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_generalize_my_or_need
    }

    protected fun onPrepareViews() {

    }

    override fun initData() {

    }

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.setTitle("我的推广")

        // The selectedType value, empty when not found, is handed to the pager adapter that builds
        // the pages.
        val selectedType = getString("selectedType" , "")
        val adapter = GeneralizePagerAdapter(selectedType,supportFragmentManager)
        view_pager.adapter = adapter
        // setupWithViewPager takes its tabs from the adapter, so the adapter must be set on the
        // pager first.
        tab_layout.setupWithViewPager(view_pager)

        // The "pager" extra must hold a number when given; openers without it (the package
        // purchase, the route) get page 0.
        val pageNumber = intent.getStringExtra("pager") ?: "0"

        // A non-numeric extra such as "abc" throws NumberFormatException here.
        var pager = Integer.parseInt(pageNumber)

        // Only page 1 is honoured; any other number, such as 2 or -1, falls back to page 0.
        if (pager != 1){
            pager = 0
        }
        view_pager.setCurrentItem(pager,false)

        view_pager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Each selection of page 0 or 1 logs one event with a source parameter; any other
            // position logs nothing.
            override fun onPageSelected(position: Int) {
                when(position){
                    0->{
                        EventTracker(this@MyGeneralizeActivity)
                                .addParam("来源","我的推广_竞价推广")
                                .track("进入我的推广_套餐推广")
                    }

                    1->{
                        EventTracker(this@MyGeneralizeActivity)
                                .addParam("来源","我的推广_套餐推广")
                                .track("进入我的推广_竞价推广")
                    }
                }
            }
        })
    }

    // super finishes this activity, then MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP, so
    // an existing MainActivity in the task comes forward with the activities above it cleared.
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this@MyGeneralizeActivity, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }
}
