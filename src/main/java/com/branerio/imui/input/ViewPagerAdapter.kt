package com.branerio.imui.input

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** Pager over a list: each page inflates one layout and is bound by [ViewBind]. */
class ViewPagerAdapter<T>(private val context: Context) : PagerAdapter() {

    fun interface ViewBind<T> {
        fun convert(view: View, item: T, position: Int)
    }

    private var list: List<T> = emptyList()
    private var layoutId = 0
    private var binder: ViewBind<T>? = null
    private var changedListener: (() -> Unit)? = null

    fun list(list: List<T>) = apply { this.list = list }
    fun layoutId(layoutId: Int) = apply { this.layoutId = layoutId }
    fun bindViewData(binder: ViewBind<T>) = apply { this.binder = binder }
    /** Runs after each notifyDataSetChanged. */
    fun notifyDataSetChangedListener(listener: () -> Unit) = apply { changedListener = listener }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        changedListener?.invoke()
    }

    override fun getCount() = list.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun getItemPosition(obj: Any) = PagerAdapter.POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(layoutId, container, false)
        binder?.convert(view, list[position], position)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
