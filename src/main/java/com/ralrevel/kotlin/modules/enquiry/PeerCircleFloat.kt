/*
 * Builds a floating button in the window's content FrameLayout, filled from a FloatWin item, and
 * plays one expand-then-collapse width animation on it. All the work happens in the init block. It
 * inflates the layout, binds the texts and a click handler, and adds the view pinned bottom-right
 * at full width. It then gives a CollapseAnimation to an ExpandAnimation and starts the expand.
 * Both animations share the same view, label and hidden view and the same distance. The collapse
 * must be built first, because the expand calls it when it finishes.
 */
package com.ralrevel.kotlin.modules.enquiry

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView
import com.ralrevel.price.R
import com.ralrevel.price.data.Enquirydetailinfo
import com.chenenyu.router.Router
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.ScreenUtils2
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

class PeerCircleFloat(mWindow: Window, item: Enquirydetailinfo.FloatWin) {

    init {
        val context = mWindow.context
        // The cast requires the content view to be a FrameLayout, or it throws ClassCastException.
        val layout = mWindow.decorView.findViewById<View>(android.R.id.content) as FrameLayout
        val floatView = LayoutInflater.from(context).inflate(
            R.layout.layout_peer_circle_float,
            null
        )

        val textView = floatView.findViewById<TextView>(R.id.tv_text)
        val iconView = floatView.findViewById<TextView>(R.id.tv_icon)
        val hiddenView = floatView.findViewById<View>(R.id.ll_hidden)

        textView.text = item.msg
        iconView.text = item.icon_text
        // A tap records a tracking event first, then routes to item.action.
        floatView.onClick {
            EventTracker(context).put("来源", "同行批发详情页").track("进入发布同行圈页面")

            Router.build(item.action).go(context)
        }

        // dip(30) of screen width is left unused; e.g. a 1080 px screen at density 3 gives 1080 -
        // 90 = 990.
        val fullWidth = ScreenUtils2.getScreenWidth(context) - context.dip(30)
        // Span both animations travel: expand goes from dip(55) to dip(55) + distance, which equals
        // fullWidth, and collapse goes back from fullWidth to dip(55).
        val distance = (fullWidth - context.dip(55))

        // Height dip(55) matches the width left after collapse, so the collapsed float is square.
        val layoutParams = FrameLayout.LayoutParams(fullWidth, context.dip(55))
        layoutParams.rightMargin = context.dip(11.5f)
        layoutParams.bottomMargin = context.dip(80)
        layoutParams.gravity = Gravity.BOTTOM or Gravity.RIGHT
        // The view must be attached before the animations run, since they change its layoutParams
        // in place.
        layout.addView(floatView, layoutParams)

        val collapseAnimation = CollapseAnimation(
            distance = distance,
            floatView = floatView,
            fullWidth = fullWidth,
            textView = textView,
            hiddenView = hiddenView
        )
        val expandAnimation = ExpandAnimation(
            distance = distance,
            floatView = floatView,
            context = context,
            collapse = collapseAnimation,
            textView = textView,
            hiddenView = hiddenView
        )
        // Only the expand is started here; the collapse follows from its end listener.
        expandAnimation.expand()
    }
}
