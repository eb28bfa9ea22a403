/*
 * Flow-layout tag adapter that renders each string in the list as a centered, grey, 13dp TextView.
 */
package com.ralrevel.kotlin.modules.dealer

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.ralrevel.price.R
import com.ralrevel.price.data.CarDealerCard
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

internal class DealerCircleTagAdapter(private val bean: CarDealerCard.DealerCircleBean.ListBean, list: List<String>) : TagAdapter<String>(list) {

    override fun getView(parent: FlowLayout, position: Int, item: String?): View {
        // A new TextView is created on every call, and no view is reused.
        val textView = TextView(parent.context)
        textView.setTextColor(parent.resources.getColor(R.color.gray_999999))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F)
        textView.gravity = Gravity.CENTER
        // A null item leaves the TextView with no text.
        textView.text = item
        return textView
    }
}
