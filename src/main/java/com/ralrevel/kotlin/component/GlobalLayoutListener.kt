/*
 * Once the owner's RecyclerView is laid out, measures how far it can scroll, hides the indicator
 * frame if it cannot, and otherwise slides the inner bar in step with the scroll offset.
 */
package com.ralrevel.kotlin.component

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showView
import org.jetbrains.anko.recyclerview.v7._RecyclerView

/**
 * Shows the bottom indicator only when the list can scroll and moves it along with the scroll offset.
 */
internal class GlobalLayoutListener(private val recycler: _RecyclerView, private val owner: MyOrderHorizontalListView<*>) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Scrollable distance in pixels: total content width minus the visible width, for example
        // 1000 minus 400 gives 600.
        owner.scrollRange = recycler.computeHorizontalScrollRange() - recycler.computeHorizontalScrollExtent()
        if (owner.scrollRange <= 0) {
            owner.frameLayout.goneView()
            return
        }
        owner.frameLayout.showView()
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val rate = recycler.computeHorizontalScrollOffset().toFloat() / owner.scrollRange
                // Example: frame dip(51) minus bar dip(31) leaves dip(20) of travel; offset 300 of
                // range 600 gives rate 0.5, so the bar moves dip(10).
                val space = owner.frameLayout.layoutParams.width - owner.mainLine.layoutParams.width
                owner.mainLine.translationX = space * rate
            }
        })
        // The listener unregisters only once scrolling is possible, so the scroll listener is
        // added once; an unscrollable layout keeps listening on later passes.
        recycler.viewTreeObserver.removeOnGlobalLayoutListener(owner.scrollListener)

    }
}
