/*
 * Shows a full-width strip just below the top of the activity's visible area. The strip holds an
 * image loaded from a path that the user can rotate in 90-degree steps, plus a hint mask shown
 * until the user dismisses it once, which is remembered in shared preferences. The inflated view
 * and the PopupWindow are created once per instance and reused by every showTip call, and each
 * call sets new click listeners on the same views. While the popup is up, application-wide
 * activity callbacks are registered so it closes when the view's activity is pausing while
 * finishing. They are unregistered by the popup's dismiss listener and by dismiss.
 */
package com.ralrevel.kotlin.modules.vin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.util.SharedUtil
import com.peldevia.retrofit.image.ImageUtil
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import uk.co.senab.photoview.PhotoView

class VinErrorTip(val mView: BaseView) {

    // Preference key that remembers whether the mask hint was already dismissed
    private val prefKey = javaClass.simpleName + "vin_error_tip"

    /**
     * Inflated without a parent, so the popup below sets the size.
     */
    private var tipView: View = LayoutInflater.from(mView.activity()).inflate(R.layout.layout_identify_failure, null)

    /**
     * The popup is match-parent wide and 165dp tall, and is not focusable.
     */
    private var popup: PopupWindow = PopupWindow(tipView, ViewGroup.LayoutParams.MATCH_PARENT, mView.activity().dip(165f), false)

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        // These callbacks fire for every activity in the application, so this pause may belong to
        // another activity. The popup closes only when the view's own activity is finishing.
        override fun onActivityPaused(activity: Activity?) {
            if (mView?.activity()?.isFinishing == true) {
                dismiss()
            }
        }

        override fun onActivityResumed(activity: Activity?) {
        }

        override fun onActivityStarted(activity: Activity?) {
        }

        override fun onActivityDestroyed(activity: Activity?) {
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        }

        override fun onActivityStopped(activity: Activity?) {
        }

        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        }
    }

    fun showTip(path: String) {
        tipView.apply {
            val fl_tips = findViewById<FrameLayout>(R.id.fl_tips)
            val iv_identify = findViewById<PhotoView>(R.id.iv_identify)
            val v_rotate = findViewById<View>(R.id.v_rotate)
            val mask_view = findViewById<View>(R.id.v_mask)
            val fl_mask = findViewById<FrameLayout>(R.id.fl_mask)

            // Local to this call and captured by the rotate click handler, so each showTip starts
            // a fresh count from 0.
            var rotation = 0

            fl_tips.showView()
            mView.activity() ?: return
            if (shouldShow(mView.activity())) {
                fl_mask.showView()
                v_rotate.goneView()
                // The mask swallows every touch, so taps cannot reach the views beneath it, and
                // the rotate control stays hidden until the mask is tapped.
                fl_mask.setOnTouchListener { _, _ -> true }
                mask_view.onClick {
                    markShown(mView.activity())
                    fl_mask.goneView()
                    v_rotate.showView()
                }
            }
            v_rotate.onClick {
                // The angle keeps growing and is passed as an absolute value: after 360 the else
                // branch adds 90, so five taps give 450.
                rotation = when {
                    rotation == 0 -> 90
                    rotation == 90 -> 180
                    rotation == 180 -> 270
                    rotation == 270 -> 360
                    else -> rotation + 90
                }
                if (path.startsWith("http"))
                    ImageUtil.load(path, R.drawable.animated_rotate_drawable, rotation.toFloat(), iv_identify)
                else
                    ImageUtil.load("file://${path}", R.drawable.animated_rotate_drawable, rotation.toFloat(), iv_identify)

            }
            rotation = 0
            if (path.startsWith("http"))
                ImageUtil.load(path, R.drawable.animated_rotate_drawable, rotation.toFloat(), iv_identify)
            else
                ImageUtil.load("file://${path}", R.drawable.animated_rotate_drawable, rotation.toFloat(), iv_identify)
        }
        // When already showing or the activity is gone, the views are still updated but no window
        // is shown and no callbacks are registered.
        if (popup.isNotNull() && !popup.isShowing && mView.activity() != null && !mView.activity().isFinishing && !mView.activity().isDestroyed) {
            // The y value is the visible-area top plus 48dp. For example, a 72px top at density 3
            // gives 72 + 144 = 216.
            popup.showAtLocation(mView.activity().window.decorView, Gravity.TOP, 0, getVisibleTop() + mView.activity().dip(48))
            mView?.activity()?.application?.registerActivityLifecycleCallbacks(callbacks)
            popup?.setOnDismissListener {
                mView?.activity()?.application?.unregisterActivityLifecycleCallbacks(callbacks)
            }
        }
    }


    // Top edge of the window's visible display frame
    private fun getVisibleTop(): Int {
        val visibleBounds = Rect()
        mView.activity().window.decorView.getWindowVisibleDisplayFrame(visibleBounds)
        return visibleBounds.top
    }

    fun dismiss() {
        if (popup.isNotNull()) {
            popup.dismiss()
        }
        // Runs even when the popup was not showing; dismissing the popup also fires the dismiss
        // listener, which unregisters the same callbacks.
        mView?.activity()?.application?.unregisterActivityLifecycleCallbacks(callbacks)
    }


    fun isShowing(): Boolean {
        return popup?.isShowing ?: false
    }

    /**
     * True until markShown has stored false for this key.
     */
    fun shouldShow(mContext: Context): Boolean {
        return SharedUtil.getBoolean(mContext, prefKey, true)
    }

    fun markShown(mContext: Context) {
        SharedUtil.putBoolean(mContext, prefKey, false)
    }
}
