/*
 * Shows a failure tip with an image loaded from a path, in a PopupWindow placed below the status
 * bar of baseView's activity. showTip loads the image and wires a rotate button that reloads it 90
 * degrees further on each tap. On first use it also covers the tip with a guide mask; tapping
 * vMask saves a flag so later calls skip the mask. dismiss closes the popup.
 */
package com.ralrevel.commonepc.widgets

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import com.ralrevel.commonboot.base.IBaseView
import com.ralrevel.commonboot.extend.getBoolean
import com.ralrevel.commonboot.extend.gone
import com.ralrevel.kotlin.ext.notNull
import com.ralrevel.commonboot.extend.putBoolean
import com.ralrevel.commonboot.extend.show
import com.ralrevel.commonepc.R
import com.ralrevel.core.image.ImageLoader
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import uk.co.senab.photoview.PhotoView

class IdentifyFailureTip(private val baseView: IBaseView) {

    /**
     * Key for the guide flag that shouldShowTip reads and disableTip writes.
     */
    private val tipTag = javaClass.simpleName + "vin_error_tip"

    private val tipView =
        LayoutInflater.from(baseView.activity()).inflate(R.layout.epc_layout_identify_failure, null)

    /**
     * The popup is full width, 165 dip tall and not focusable.
     */
    private val popupWindow = PopupWindow(
        tipView,
        ViewGroup.LayoutParams.MATCH_PARENT,
        baseView.activity()!!.dip(165.toFloat()),
        false
    )

    private fun getStatusBarHeight(): Int {
        var statusBarHeight = 0
        val rectangle = Rect()
        val window = baseView.activity()?.window
        window?.decorView?.getWindowVisibleDisplayFrame(rectangle)
        // The top of the visible display frame serves as the status bar height; if the activity or
        // its window is null, the rect stays empty and this returns 0.
        statusBarHeight = rectangle.top
        return statusBarHeight
    }

    fun showTip(path: String) {
        val flTips = tipView.findViewById<FrameLayout>(R.id.fl_tips)

        val ivIdentify = tipView.findViewById<PhotoView>(R.id.iv_identify)
        val vRotate = tipView.findViewById<View>(R.id.v_rotate)

        val vMask = tipView.findViewById<View>(R.id.v_mask)
        val flMask = tipView.findViewById<FrameLayout>(R.id.fl_mask)

        flTips.show()

        // 首次显示引导遮罩，点击后不再显示
        if (shouldShowTip(baseView.activity()!!)) {
            flMask.show()
            vRotate.gone()
            flMask.setOnTouchListener(TouchInterceptor)
            vMask.onClick {
                disableTip(baseView.activity()!!)
                flMask.gone()
                vRotate.show()
            }
        }
        // Each showTip starts a fresh rotation at 0 with its own click listener; taps step through
        // 90, 180, 270 and 360, then add 90 each time, so the fifth tap gives 450.
        var rotation = 0
        vRotate.onClick {
            rotation = when (rotation) {
                0 -> 90
                90 -> 180
                180 -> 270
                270 -> 360
                else -> rotation + 90
            }
            // An empty path loads nothing and shows a toast instead, both here and in the first
            // load below.
            if (path.isNotEmpty()) {
                ImageLoader.Builder()
                    .rotate(rotation.toFloat())
                    .placeholder(R.drawable.animated_rotate_drawable)
                    .url(path)
                    .into(ivIdentify)
                    .load()
            } else {
                baseView.toast("图片未传递")
            }
        }
        rotation = 0
        if (path.isNotEmpty()) {
            ImageLoader.Builder()
                .rotate(rotation.toFloat())
                .placeholder(R.drawable.animated_rotate_drawable)
                .url(path)
                .into(ivIdentify)
                .load()
        } else {
            baseView.toast("图片未传递")
        }


        // A repeated showTip reloads the image but does not show the popup again. Its y offset is
        // the status bar height plus dip(48).
        if (popupWindow.notNull() && !popupWindow.isShowing) {
            popupWindow.showAtLocation(baseView.activity()!!.window.decorView,
                Gravity.TOP,
                0,
                getStatusBarHeight() + baseView.activity()!!.dip(48)
            )
        }
    }

    fun dismiss() {
        if (popupWindow.notNull()) popupWindow.dismiss()
    }

    fun getBaseView(): IBaseView = baseView

    private object TouchInterceptor : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }
    }

    fun shouldShowTip(mContext: Context): Boolean = mContext.getBoolean(tipTag, true)

    fun disableTip(mContext: Context) {
        mContext.putBoolean(tipTag, false)
    }
}
