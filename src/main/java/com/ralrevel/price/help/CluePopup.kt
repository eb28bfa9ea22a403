package com.ralrevel.price.help

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import android.widget.TextView
import com.ralrevel.kotlin.util.ignore
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import org.jetbrains.anko.dip

/**
 * Shows a full-width popup near the top of the activity with cancel and accept buttons. It closes
 * after five seconds, or on a vertical fling.
 */
class CluePopup {
    private var timer: CountDownTimer? = null
    private lateinit var popView: View
    private lateinit var popupWindow: PopupWindow
    private var gestureDetector: GestureDetector? = null
    private var activity: Activity? = null

    fun show(context: Activity, view: View, cancel: () -> Unit, contactMe: () -> Unit) {
        activity = context
        createPopup(context)
        val tvCancel = popView.findViewById<TextView>(com.ralrevel.commonepc.R.id.tv_cancel)
        val tvAccept = popView.findViewById<TextView>(R.id.tv_accept)
        tvCancel.setSingleClickListener {
            cancel()
            dismiss()
        }
        tvAccept.setSingleClickListener {
            contactMe()
            dismiss()
        }
        gestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {
            override fun onDown(e: MotionEvent?): Boolean {
                return false
            }

            /**
             * Notified of a fling event when it occurs with the initial on down [MotionEvent]
             * and the matching up [MotionEvent]. The calculated velocity is
             * supplied along the x and y axis in pixels per second.
             *
             * @param e1 The first down motion event that started the fling.
             * @param e2 The move motion event that triggered the current onFling.
             * @param velocityX The velocity of this fling measured in pixels per second
             * along the x axis.
             * @param velocityY The velocity of this fling measured in pixels per second
             * along the y axis.
             * @return true if the event is consumed, false if the event should continue to propagate.
             */
            override fun onFling(
                e1: MotionEvent,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // A fling closes the popup only if it travels more than 50 px vertically and
                // faster than 200 px/s vertically. For example, moving from y=300 to y=220 covers
                // 80 px and passes the distance check. It returns false either way.
                if (Math.abs(e1.y - e2.y) > 50 && Math.abs(velocityY) > 200) dismiss()
                return false
            }

            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                return false
            }

            override fun onShowPress(e: MotionEvent?) {
            }

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent?,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                return false
            }

            override fun onLongPress(e: MotionEvent?) {
            }
        }, null)
        // Returning true makes the popup view consume every touch, and each touch is fed to the
        // gesture detector.
        popView.setOnTouchListener { v, event ->
            gestureDetector?.onTouchEvent(event)
            true
        }
        // Nothing is shown and no timer starts while the activity is finishing, so in that case
        // neither callback ever fires.
        activity?.let {
            if (!it.isFinishing()) {
                popupWindow.showAtLocation(view, Gravity.TOP, 0, context.dip(20))
                // Runs for 5000 ms with 1000 ms ticks, and the ticks are ignored. When it finishes
                // it calls cancel(), the same as tapping cancel.
                timer = object : CountDownTimer(5 * 1000, 1000) {
                    override fun onFinish() {
                        if (activity?.isFinishing != true) cancel()
                        dismiss()
                    }

                    override fun onTick(millisUntilFinished: Long) {
                    }
                }
                timer?.start()
                releaseOnDestroy(it)
            }
        }
    }

    private fun releaseOnDestroy(host: Activity) {
        host.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(a: Activity) {
                if (a !== host) return
                host.application.unregisterActivityLifecycleCallbacks(this)
                timer?.cancel()
                timer = null
                gestureDetector = null
                popupWindow.dismiss()
            }

            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
        })
    }

    private fun dismiss() {
        "clue pop dismiss".ignore()
        activity?.let {
            if (!it.isFinishing()) {
                popupWindow.dismiss()
                gestureDetector = null
                // Stopping the timer here prevents a later onFinish from calling cancel() after a
                // button tap or fling has already closed the popup.
                timer?.cancel()
                timer = null
            }
        }
    }

    private fun createPopup(activity: Activity): PopupWindow {
        // Because the parent is null, the root layout's own size attributes are ignored, and the
        // PopupWindow arguments below set the size.
        popView = LayoutInflater.from(activity).inflate(R.layout.layout_clue_pop, null)
        // Full width and wrap-content height. Passing false makes the popup non-focusable.
        popupWindow = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, WRAP_CONTENT, false).apply {
            animationStyle = R.style.clue_pop_anim
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return popupWindow
    }
}
