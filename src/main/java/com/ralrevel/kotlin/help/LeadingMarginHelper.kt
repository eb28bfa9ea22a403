/*
 * Wraps a string in a SpannableString whose first line is indented by indentWidth pixels while
 * later lines start at the margin; it never returns null.
 */
package com.ralrevel.kotlin.help

import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan

object LeadingMarginHelper {

    fun createIndentedSpan(indentWidth: Int, content: String): SpannableString? {
        val leadingMarginSpan = LeadingMarginSpan.Standard(indentWidth, 0)
        val spannableString = SpannableString(content)
        spannableString.setSpan(leadingMarginSpan, 0, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return spannableString
    }

}
