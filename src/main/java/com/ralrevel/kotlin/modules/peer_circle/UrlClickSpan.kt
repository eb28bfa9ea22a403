/*
 * Renders clickable text with no underline in the color #6C7F96. A tap on a non-null, non-empty
 * url logs a tracking event and opens that url through Router.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.chenenyu.router.Router
import com.peldevia.utillibrary.EventTracker

class UrlClickSpan(val context: Context?, val url: String?) : ClickableSpan() {

    override fun onClick(widget: View) {
        // Null and empty urls both make the tap a no-op, so nothing is logged and no navigation
        // happens.
        url ?: return
        if (url.isEmpty()) return

        EventTracker(context)
            .addParam("来源", "同行圈评论人姓名")
            .onEvent("进入我的名片")
        Router.build(url).go(context)
    }

    override fun updateDrawState(ds: TextPaint) {
        // 去除下划线和设置字体颜色
        ds.isUnderlineText = false
        ds.color = Color.parseColor("#6C7F96")
    }
}
