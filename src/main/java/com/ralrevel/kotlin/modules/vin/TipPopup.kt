/*
 * Shows a small round tip in a floating window over an activity's content view, but only when the
 * online switch read at construction is on. bind stores the anchor and context and ties showing to
 * the activity lifecycle, so START calls show and STOP calls hide; bind must run before show,
 * since createPopup uses the context. show builds the PopupWindow lazily and posts this Runnable
 * to the anchor, and run places the window at offset. The drag listener updates the same offset,
 * so a later show brings the tip back where it was dropped. The click listener is read only when
 * the popup is first built, so set it before then.
 */
package com.ralrevel.kotlin.modules.vin

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.PopupWindow
import android.widget.TextView
import com.ralrevel.kotlin.help.ReportUrls
import com.ralrevel.price.R
import com.peldevia.viewlibrary.mvp.RxBaseActivity
import com.trello.rxlifecycle.android.ActivityEvent
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColorResource

class TipPopup : Runnable {

    /**
     * Evaluated once; missing online info or a missing flag counts as disabled, and then bind,
     * show and the lifecycle hookup all do nothing.
     */
    private val enabled = ReportUrls.instance.getOnLineInfo2()?.onOff?.isVinError ?: false

    private var anchor: View? = null

    /**
     * Window top-left in screen pixels, set by createPopup, used by run and moved by dragging.
     */
    private var offset = Point()

    private lateinit var context: Context

    private var popup: PopupWindow? = null

    private var clickListener: View.OnClickListener? = null

    /**
     * While true, show returns early, so a lifecycle START cannot bring the tip back.
     */
    private var paused = false

    fun bind(activity: RxBaseActivity): TipPopup = apply {
        if (!enabled)
            return@apply
        anchor = activity.findViewById<View>(android.R.id.content)
        context = activity
        activity.lifecycle().subscribe { event ->
            when (event) {
                ActivityEvent.START -> show()
                ActivityEvent.STOP -> hide()
                else -> {
                }
            }
        }
    }

    fun setOnClickListener(listener: View.OnClickListener): TipPopup =
        apply {
            clickListener = listener
        }

    /**
     * Runs from the anchor's message queue after show posts it, and needs show to have created
     * popup first.
     */
    override fun run() {
        popup!!.showAtLocation(anchor, Gravity.NO_GRAVITY, offset.x, offset.y)
    }

    fun show() {
        if (paused)
            return
        if (!enabled)
            return
        if (popup == null) {
            createPopup()
        }
        if (popup?.isShowing == false) {
            anchor?.post(this)
        }
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused

        if (this.paused) {
            hide()
        } else {
            show()
        }
    }

    fun hide() {
        // Cancels a show that was posted but has not run yet, so a quick START then STOP leaves
        // nothing on screen.
        anchor?.removeCallbacks(this)
        popup?.dismiss()
    }

    private fun createPopup() {
        val tipDot = TextView(context).apply {
            textSize = 11f
            gravity = Gravity.CENTER
            textColorResource = R.color.white
            maxLines = 2
            val paddingPx = context.dip(5)
            setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
            background = GradientDrawable().apply {
                setColor(0xE62A8CFF.toInt())
                shape = GradientDrawable.OVAL
            }
        }
        tipDot.setOnClickListener(clickListener)
        // Online text is used when present, otherwise this built-in label.
        tipDot.text = ReportUrls.instance.getOnLineInfo2()?.desc?.vinError?.title ?: "纠错\n有奖"

        // The window is a 49dp square and is not focusable, so it does not take input focus from
        // the activity.
        popup = PopupWindow(tipDot,
                context.dip(49),
                context.dip(49),
                false
        )

        tipDot.setOnTouchListener(DragTouchListener())
        val dm = context.resources.displayMetrics
        // Starts 15dp from the left and 119dp above the screen bottom; for example, a 1920px-tall
        // screen at density 3 gives y = 1920 - 357 = 1563.
        val y = dm.heightPixels - context.dip(119)
        offset.set(context.dip(15), y)
    }

    // Lets the tip be dragged around; a drag does not count as a click
    private inner class DragTouchListener : View.OnTouchListener {
        var dragging: Boolean = false
        var rawDown = Point()
        /**
         * Where the finger touched inside the tip at DOWN. It is subtracted from the raw screen
         * position so the tip keeps the same spot under the finger while it moves.
         */
        var touchOffset = Point()
        val touchSlop = ViewConfiguration.get(context).scaledTouchSlop


        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchOffset.x = event.x.toInt()
                    touchOffset.y = event.y.toInt()
                    rawDown.x = event.rawX.toInt()
                    rawDown.y = event.rawY.toInt()
                    dragging = false
                }

                MotionEvent.ACTION_MOVE -> {
                    val offsetX = Math.abs(event.rawX - rawDown.x)
                    val offsetY = Math.abs(event.rawY - rawDown.y)
                    // A move only counts as a drag once the finger has gone past the touch slop
                    // from the DOWN point on either axis. After that it stays a drag until the
                    // next DOWN.
                    if (!dragging && (offsetX > touchSlop || offsetY > touchSlop)) {
                        dragging = true
                    }
                    // The tip follows every move, even before the slop is crossed. For example, a
                    // touch 20px into the tip with rawX at 300 puts the window at x = 280.
                    offset.set((event.rawX - touchOffset.x).toInt(), (event.rawY - touchOffset.y).toInt())
                    // Passing -1 for width and height keeps the current size.
                    popup!!.update(offset.x, offset.y, -1, -1, false)
                    return true
                }

                // Consuming UP after a drag keeps it from becoming a click. Returning false for
                // DOWN and a plain UP leaves them to the view's own handling, which fires the
                // click listener.
                MotionEvent.ACTION_UP -> if (dragging) {
                    return true
                }
            }

            return false
        }
    }

}
