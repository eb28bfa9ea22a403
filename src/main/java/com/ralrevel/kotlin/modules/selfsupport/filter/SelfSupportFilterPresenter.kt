/*
 * Turns year and mileage filter values into their index in CarConfigureUtil's lists, formatting
 * them first with inherited helpers, and styles a label's right text.
 */
package com.ralrevel.kotlin.modules.selfsupport.filter

import android.text.TextUtils
import com.ralrevel.kotlin.modules.selfsupport.SelfSupportFilter
import com.ralrevel.price.component.ItemLabelLayout
import com.ralrevel.price.util.CarConfigureUtil
import com.peldevia.viewlibrary.mvp.BaseView

class SelfSupportFilterPresenter(view: BaseView) : SelfSupportFilter() {

    /**
     * Keeps the text to one line at most 12 ems wide, cutting overflow with a trailing ellipsis.
     */
    fun styleRightText(label: ItemLabelLayout) {
        val textView = label.rightTextView
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.setSingleLine()
        textView.maxEms = 12
    }

    fun getYearIndex(year: String): String {
        val formated = formatYear(year)

        var index = CarConfigureUtil.yearList.indexOf(formated)
        // Unmatched values fall back to "0", the first entry; a third-entry match returns "2".
        if (index == -1) {
            index = 0
        }
        return index.toString()
    }

    fun getMileIndex(mile: String): String {
        val formated = formatMileage(mile)
        var index = CarConfigureUtil.mileList.indexOf(formated)
        if (index == -1) {
            index = 0
        }
        return index.toString()
    }
}
