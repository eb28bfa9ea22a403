package com.ralrevel.kotlin.component.dynamic_form

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.price.R
import org.jetbrains.anko.ac
import org.jetbrains.anko.ae
import org.jetbrains.anko.ai

/**
 * 动态表单
 */
class DynamicFormView : LinearLayout {

    /**
     * Keyed by FormData.type; a repeated type keeps only the last view in this map.
     */
    private val formViews= HashMap<String,FormItemView>()
    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = VERTICAL
        ae.a(this, android.R.color.white)
        TextView(context).apply {
            text = "需要补充以下内容"
            ae.d(this, R.color.gray_666666)
            textSize = 12f
            setPadding(ai.a(context, 15), ai.a(context, 10), ai.a(context, 0), ai.a(context, 5))
            ae.a(this, R.color.back)
            addView(this, LinearLayout.LayoutParams(ac.a(), ac.b()))
        }
    }

    fun setType(types: List<FormData>) {
        // Removes only the rows added by the previous call; the header text added in the
        // constructor stays on top.
        formViews.values.forEach {
            removeView(it)
        }
        formViews.clear()
        val width = ac.a()
        val height = ai.a(context, 48)
        // One params instance is shared by every row.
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
            if (it == null) viewCache = HashMap()
        }
        var cacheView = viewCache!![id]
        // A null result from findViewById is stored but still triggers a new lookup on each call.
        if (cacheView == null) {
            cacheView = findViewById(id)
            viewCache!![id] = cacheView
        }
        return cacheView
    }

    fun clearCache() {
        viewCache?.clear()
    }
}
