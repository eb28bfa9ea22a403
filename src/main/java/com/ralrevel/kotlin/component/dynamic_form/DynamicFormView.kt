/*
 * A vertical, white-backed form that shows a fixed gray header line and then one 48dp row per
 * FormData passed to setType. Rows are keyed by each FormData's type string. Each setType call
 * replaces the rows from the previous call, so findFormView only finds rows from the latest call.
 * findCachedView keeps each findViewById result by id until clearCache is called.
 */
package com.ralrevel.kotlin.component.dynamic_form

import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.wrapContent
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.price.R

/**
 * 动态表单
 */
class DynamicFormView : LinearLayout {

    /**
     * With duplicate types, only the last view stays in this map, though every view is added to
     * the layout.
     */
    private val formViews= HashMap<String,FormItemView>()
    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = VERTICAL
        backgroundColorResource = android.R.color.white
        TextView(context).apply {
            text = "需要补充以下内容"
            textColorResource = R.color.gray_666666
            textSize = 12f
            setPadding(context.dip(15), context.dip(10), context.dip(0), context.dip(5))
            backgroundColorResource = R.color.back
            addView(this, LinearLayout.LayoutParams(matchParent, wrapContent))
        }
    }

    fun setType(types: List<FormData>) {
        // Only views recorded in formViews are removed, so the header TextView added in the
        // constructor stays at the top.
        formViews.values.forEach {
            removeView(it)
        }
        formViews.clear()
        val width = matchParent
        val height = context.dip(48)
        // One LayoutParams instance is shared by every row: full width, 48dp high.
        val lp = LinearLayout.LayoutParams(
            width,
            height
        )
        types.forEach {
            val formView = FormItemView(context,it)
            formViews[it.type]=formView
            addView(formView, lp)
        }
    }

    fun findFormView(type:String):FormItemView?{
        return formViews[type]
    }

    // 按 id 缓存 findViewById 的结果
    fun findCachedView(id: Int): View? {
        viewCache.let {
            // The cache map is created lazily on the first lookup.
            if (it == null) viewCache = HashMap()
        }
        var cacheView = viewCache!![id]
        // A null result is stored too, but it reads back as null, so that id is looked up again
        // next time.
        if (cacheView == null) {
            cacheView = findViewById(id)
            viewCache!![id] = cacheView
        }
        return cacheView
    }

    fun clearCache() {
        // Cached entries stay until this runs, even after setType removes the views they point to.
        viewCache?.clear()
    }
}
