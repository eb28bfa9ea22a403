/*
 * Finds the fragment that a FragmentPagerAdapter attached for a ViewPager page; adapters of any
 * other type yield null.
 */
package com.ralrevel.basic_utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

fun <T : Fragment> ViewPager.findFragmentByTag(fragmentManager: FragmentManager, position:Int=this.currentItem):T?{
    return if (this.adapter !is FragmentPagerAdapter){
        null
    } else{
        // Rebuilds the tag that FragmentPagerAdapter assigns; it matches the position only while
        // getItemId returns the position.
        fragmentManager.findFragmentByTag("android:switcher:" + this.id + ":" +
                position) as? T
    }
}
