/*
 * Picks the longest of several strings, or measures a string's pixel width.
 */
package com.ralrevel.kotlin.help

import android.widget.TextView

object TextMeasureUtil {

    fun longestString(list: List<String>): String? {
        var maxLength = 0
        var longestString: String? = null
        for (s in list) {
            // Strict > keeps the first of equal lengths: [ab, cd, e] gives ab. An empty list gives
            // null.
            if (s.length > maxLength) {
                maxLength = s.length
                longestString = s
            }
        }
        return longestString
    }

    fun measureTextWidth(text: String?, textView: TextView): Int {
        val paint = textView.paint
        // The fractional width is truncated, so 12.9 becomes 12.
        return paint.measureText(text).toInt()
    }

}
