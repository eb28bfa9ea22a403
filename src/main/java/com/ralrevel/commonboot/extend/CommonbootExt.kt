package com.ralrevel.commonboot.extend

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.ralrevel.kotlin.util.findPagerFragment

fun Any.toJson(): String = Gson().toJson(this)

fun String?.safeToFloat(): Float = this?.trim()?.toFloatOrNull() ?: 0f

fun String?.safeToInt(): Int = this?.trim()?.toIntOrNull() ?: 0

fun TextView.onTextChangedListener(init: _TextWatcher.() -> Unit) {
    addTextChangedListener(_TextWatcher().apply(init))
}

/** The page fragment shown now, found by the tag its FragmentPagerAdapter gave it. */
fun ViewPager.findFragmentByTag(fragmentManager: FragmentManager): Fragment? = findPagerFragment(fragmentManager)

/** The page a FragmentStateAdapter shows now: it tags each page "f" + its item id (the position by default). */
fun ViewPager2.findFragmentByTag(fragmentManager: FragmentManager): Fragment? = fragmentManager.findFragmentByTag("f$currentItem")
