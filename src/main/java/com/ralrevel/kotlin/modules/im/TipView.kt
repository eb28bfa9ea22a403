/*
 * Shows a short-lived tip banner: a white frame holding one padded text view of up to two lines,
 * hidden until shown. setMsg sets the text, show fades the banner in over 400 ms and starts a
 * two-second Rx timer that fades it out again (or hides it at once if the timer fails), and
 * dismiss cancels that timer and fades out. Each show cancels the previous timer, so only the
 * latest call decides when the banner hides. Losing window focus hides it at once, with no
 * animation.
 */
package com.ralrevel.kotlin.modules.im

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ralrevel.price.R
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showView

import rx.Observable
import rx.Subscription

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding

class TipView(context: Context) : FrameLayout(context) {

    /**
     * Assigned in init, so it is already set when setMsg runs.
     */
    private var messageView: TextView? = null

    init {

        // 消息部分
        linearLayout {
            horizontalPadding = dip(8)
            topPadding = dip(8)
            bottomPadding = dip(10)

            messageView = textView {
                gravity = Gravity.CENTER_VERTICAL
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
                textSize = 15f
                textColor = ContextCompat.getColor(context, R.color.gray_333333)
                padding = dip(15)
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
                // set after the padding so the drawable's own padding applies
                backgroundResource = R.drawable.im_msg_bg
            }

            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
        }

        // Starts gone, so the banner appears only through show.
        goneView()
        backgroundColorResource = R.color.white
    }

    fun setMsg(msg: String) {
        messageView?.text = msg
    }

    private var subscription: Subscription? = null

    fun show() {
        // Cancels a pending timer so an earlier show cannot hide this one early.
        subscription?.unsubscribe()
        fadeIn()

        // hide again after two seconds
        subscription = Observable.timer(2000, TimeUnit.MILLISECONDS)
            .applySchedulers()
            .subscribe({
                fadeOut()
            }, {
                goneView()
            })
    }

    fun dismiss() {
        subscription?.unsubscribe()
        fadeOut()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // The pending timer keeps running, and its later fadeOut just returns because the view is
        // no longer visible.
        if (!hasWindowFocus) {
            goneView()
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
    }

    private fun animateAlpha(from: Float, to: Float, duration: Long) {
        // When already visible, repeated show calls skip the fade-in, though show still restarts
        // the two-second timer.
        if (visibility == View.VISIBLE) return
        showView()

        val animation = AlphaAnimation(from, to)
        animation.duration = duration
        startAnimation(animation)
    }

    private fun fadeIn() {
        animateAlpha(0f, 1f, 400)
        isEnabled = true
    }

    private fun fadeOut() {
        // A hidden banner skips the fade-out, so dismiss on a gone view does nothing visible.
        if (visibility != View.VISIBLE) return
        isEnabled = false

        val animation = AlphaAnimation(1f, 0f)
        animation.duration = 400
        startAnimation(animation)

        goneView()
    }
}
