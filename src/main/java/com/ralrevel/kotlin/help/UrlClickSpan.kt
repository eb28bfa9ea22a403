/*
 * A clickable text span that opens its URL in SimpleWebViewActivity, passed as the "url" extra. It
 * is drawn in `colorString` without an underline. A click does nothing when the URL is null or
 * empty, or when the context is null.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.ralrevel.price.activity.SimpleWebViewActivity
import org.jetbrains.anko.internals.AnkoInternals

class UrlClickSpan(
        val context: Context?,
        val url: String?,
        val colorString: String = "#2a8cff") : ClickableSpan() {
    override fun onClick(widget: View) {
        if (url.isNullOrEmpty())
            return
        context?.let {
            AnkoInternals.internalStartActivity(it, SimpleWebViewActivity::class.java, arrayOf(Pair("url", url)))
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
        // `Color.parseColor` throws IllegalArgumentException when `colorString` cannot be parsed.
        ds.color = Color.parseColor(colorString)
    }
}
