/*
 * Adapts ViewPager's three-method page listener to a single lambda that receives the selected page
 * index; scroll callbacks do nothing.
 */
package com.ralrevel.kotlin.listener

import androidx.viewpager.widget.ViewPager

open class onPageSelectedListener(val selected: (Int) -> Unit) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        selected.invoke(position)
    }
}
