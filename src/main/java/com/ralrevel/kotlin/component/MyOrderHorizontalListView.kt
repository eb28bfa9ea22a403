/*
 * Draws a horizontally scrolling list with a short indicator bar below it. Callers chain setItems,
 * setLayoutRes and bindViewData, then call setupSingleRow or setupDoubleRow, which builds an
 * adapter over the list as it stands at that moment. The adapter inflates layoutRes for each row
 * and hands every item and its Holder to the bind callback. GlobalLayoutListener shares
 * scrollRange, frameLayout and mainLine with this view, and uses them to hide the indicator or
 * move the bar.
 */
package com.ralrevel.kotlin.component

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * 左右滑动的列表
 */
class MyOrderHorizontalListView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Read only by the setup methods; setting a new list afterwards does not reach an adapter that
     * already exists.
     */
    private var items: List<T>? = null

    /**
     * Called for each bound row; while it is null, rows keep their inflated content.
     */
    private var bindViewData: ((data: T, holder: Holder) -> Unit)? = null

    /**
     * Written by GlobalLayoutListener as content width minus visible width; it is the divisor for
     * the bar's position.
     */
    internal var scrollRange = 0
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Stays -1 until setLayoutRes is called, and createHolder inflates it, so it must be set
     * before the list creates rows.
     */
    @LayoutRes
    private var layoutRes: Int = -1

    /**
     * The global layout listener also hides or shows this frame, so a later layout pass can
     * override this call.
     */
    fun setBottomLineVisible(visible: Boolean) {
        this.frameLayout.showOrGone(visible)
    }


    fun setItems(items: List<T>?): MyOrderHorizontalListView<T> {
        this.items = items
        return this
    }

    fun bindViewData(bindViewData: (data: T, holder: Holder) -> Unit): MyOrderHorizontalListView<T> {
        this.bindViewData = bindViewData
        return this
    }

    fun setLayoutRes(@LayoutRes layoutRes: Int): MyOrderHorizontalListView<T> {
        this.layoutRes = layoutRes
        return this
    }


    /**
     * Assigned in init before it is registered, so GlobalLayoutListener can unregister itself
     * through this same reference.
     */
    internal lateinit var scrollListener: ViewTreeObserver.OnGlobalLayoutListener

    /**
     * A null or empty list hides the whole view. Two spans in a horizontal grid fill each column
     * top then bottom, so 5 items make 3 columns.
     */
    fun setupDoubleRow() {
        if (items.isNullOrEmpty()) {
            this.goneView()
            return
        }
        recyclerView.layoutManager = object : GridLayoutManager(context, 2, HORIZONTAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val adapter = ItemAdapter(items!!)
        recyclerView.adapter = adapter
    }

    /**
     * One span per column, so items sit in a single horizontal row.
     */
    fun setupSingleRow() {
        if (items.isNullOrEmpty()) {
            this.goneView()
            return
        }
        recyclerView.layoutManager = object : GridLayoutManager(context, 1, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val adapter = ItemAdapter(items!!)
        recyclerView.adapter = adapter
    }

    private val recyclerView: RecyclerView

    internal lateinit var mainLine: View
    internal lateinit var frameLayout: FrameLayout

    /**
     * Children are added in order, giving the list on top and the indicator frame below it in this
     * vertical layout.
     */
    init {
        orientation = VERTICAL

        recyclerView = recyclerView {
            overScrollMode = View.OVER_SCROLL_NEVER
            // The listener reads frameLayout and mainLine only when a layout pass runs, after this
            // init block has assigned them.
            this@MyOrderHorizontalListView.scrollListener = GlobalLayoutListener(this@recyclerView, this@MyOrderHorizontalListView)
            viewTreeObserver.addOnGlobalLayoutListener(this@MyOrderHorizontalListView.scrollListener)
        }
        recyclerView.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        frameLayout = frameLayout {
            background = ContextCompat.getDrawable(context, R.drawable.button_3px_soild_ebf0f2)!!
            mainLine = view {
                background = ContextCompat.getDrawable(context, R.drawable.button_3px_soild_2a8cff)!!
            }
            mainLine.layoutParams = FrameLayout.LayoutParams(dip(31), dip(3))
        }
        // The frame is dip(51) wide and the bar is dip(31), so the bar can move across dip(20).
        frameLayout.layoutParams = LinearLayout.LayoutParams(dip(51), dip(3)).apply {
            topMargin = dip(12)
            gravity = Gravity.CENTER_HORIZONTAL
        }
    }

    /**
     * Keeps the list it is given at construction, and positions index straight into it.
     */
    private inner class ItemAdapter(datas: List<out T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val items: List<T> = datas

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItem(holder as Holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createHolder(parent, viewType)
        }

        fun createHolder(parent: ViewGroup, viewType: Int): Holder {
            // attachToRoot is false because RecyclerView adds the row itself; the parent still
            // supplies the layout params.
            val v = LayoutInflater.from(context).inflate(layoutRes, parent, false)
            return Holder(v)
        }

        fun bindItem(holder: Holder, i: Int) {
            bindViewData?.invoke(items[i], holder)
        }


        override fun getItemCount(): Int {
            return items.size
        }

    }

    /**
     * Caches child lookups by id in a SparseArray, so binding the same row again does not search
     * the view tree.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val views = SparseArray<View>()
        /**
         * The cast to V is unchecked, so asking for the wrong view type fails only where the
         * caller uses the result.
         */
        fun <V : View> findView(@IdRes id: Int): V {
            var view: View? = views.get(id)
            if (view == null) {
                view = itemView.findViewById(id)
                views.put(id, view)
            }

            return view as V
        }

        /**
         * Returns the holder so that several setText2 calls can be chained inside the bind
         * callback.
         */
        fun setText2(@IdRes id: Int, text: CharSequence): Holder {
            val tv = findView<TextView>(id)
            tv.text = text
            return this
        }
    }

    /**
     * Stores each lookup by id; a null result is stored, but the null check repeats the lookup on
     * the next call.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Empties the cache so the next lookups search the view tree again.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }
}
