/*
 * A horizontal tip banner that starts hidden, holds a small white message, and has a close view
 * beside it. Callers use show or showMessage with an activity. showMessage builds a preference key
 * from the activity class and the network IP and stores it in key. It shows the message only when
 * the saved flag under that key is still true and enabled allows it. Tapping the close view hides
 * the banner and saves false under that same key field. So showMessage must run before a close tap
 * for the dismissal to be saved under the right key.
 */
package com.ralrevel.kotlin.modules.vin

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.kotlin.util.getSharedBoolean
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.putSharedBoolean
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.peldevia.utillibrary.NetworkUtil
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class ScanTipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    val tv_msg = TextView(context)
    val v_close = View(context)
    var key = ""

    init {
        // Default background. It is replaced below when index 0 of the styled attributes holds a
        // resource id.
        backgroundDrawable = resources.getDrawable(R.drawable.img_vin_scan_tips1)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScanTipsView)
        // getResourceId returns the -1 fallback when that attribute is unset. Any set resource
        // therefore switches the background to img_vin_scan_tip_up.
        if (typedArray.getResourceId(0, -1) != -1) {
            backgroundDrawable = resources.getDrawable(R.drawable.img_vin_scan_tip_up)
        }
        // Returns the TypedArray to the system's shared pool, so it must not be read after this
        // line.
        typedArray.recycle()
        orientation = LinearLayout.HORIZONTAL
        // Hidden until showMessage finds the saved flag and enabled both true.
        goneView()

        tv_msg.apply {
            setPadding(context.dip(10), context.dip(7), 0, 0)
            textSize = 12f
            textColor = Color.WHITE
        }

        v_close.apply {
            onClick {
                this@ScanTipsView.goneView()
                // Saves false under the current key, so later showMessage calls that build the
                // same key keep the banner hidden.
                context.putSharedBoolean(key, false)
            }
        }

        addView(tv_msg, wrapContent, wrapContent)
        // Takes the width left after the text, so a tap beside the message closes the tip.
        addView(v_close, wrapContent, wrapContent)
    }

    fun show(activity: Activity) {
        // Uses the shared companion defaultMessage, so changing it affects every instance that
        // calls this overload.
        show(activity, defaultMessage)
    }

    fun show(activity: Activity, msg: String) {
        // The companion showTips flag acts as one switch for all instances shown through this
        // overload.
        showMessage(activity, msg, showTips)
    }

    fun showMessage(activity: Activity, msg: String, enabled: Boolean) {
        // Example: for an activity class named MainActivity, the key is showVinTipsMainActivity
        // followed by whatever getNetworkIP returns. So a dismissal applies per activity class and
        // per returned IP.
        key = "showVinTips" + activity.javaClass.simpleName + NetworkUtil.getNetworkIP(context)
        // A missing preference reads as true, so the banner appears until it has been dismissed
        // under this key.
        if (activity.getSharedBoolean(key, true) && enabled) {
            tv_msg.text = msg
            showView()
        } else {
            goneView()
        }
    }

    /**
     * Settings shared by all instances across the process. Of these, only defaultMessage and
     * showTips are read in this class.
     */
    companion object {
        var defaultMessage = "打开扫一扫，智能识别VIN码"

        var showTips = true

        var showCloseButton = true

        var showIdTip = true

        var showCarTip = true

        var showPhotoTip = true

        var showHint = true

        var idCardHint = "拍摄身份证智能识别"

        var idCardLabel = "拍摄身份证智能识别"

        var drivingLicenseHint = "拍摄行驶证智能识别"

        var drivingLicenseLabel = "拍摄行驶证智能识别"

        var idCardPrompt = "拍摄身份证智能识别"

        var vinPrompt = "点击扫一扫,智能识别车架号"

        var vinLabel = "点击扫一扫,智能识别车架号"
    }
}
