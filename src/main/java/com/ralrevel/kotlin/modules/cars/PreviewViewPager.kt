package com.ralrevel.kotlin.modules.cars

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * The photo pager of PreviewActivity: it keeps the page view attached at each position, so the current page
 * can be redrawn after its image changes.
 */
class PreviewViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private val itemViews = SparseArray<View>()

    fun putItemView(view: View, position: Int) = itemViews.put(position, view)

    fun getItemView(position: Int): View = itemViews.get(position)

    fun removeItemView(position: Int) = itemViews.remove(position)
}
