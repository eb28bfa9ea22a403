/*
 * Shows a dismissible tip banner: a horizontal layout with a white 12sp message on the left and a
 * transparent close area beside it, hidden when built. Callers go through show or showMessage down
 * to showMessageIf, which builds a preference key from the activity's class name and the app
 * version name. The banner appears only if that stored flag is still true and the visible argument
 * allows it. Tapping the close area hides it and stores false under the key set by the last show
 * call.
 */
package com.ralrevel.commonepc.widgets

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.commonboot.extend.getBoolean
import com.ralrevel.commonboot.extend.gone
import com.ralrevel.commonboot.extend.putBoolean
import com.ralrevel.commonepc.R
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class EpcScanTipsView : LinearLayout {
    val tv_msg: TextView = TextView(context)
    val v_close = View(context)

    /**
     * Process-wide mutable settings shared by every instance; in this class show reads vinScanTip
     * and showMessage reads defaultVisible.
     */
    companion object {
        var vinScanTip: String = "打开扫一扫，智能识别VIN码"
        var defaultVisible = true

        //拍摄行驶证智能识别
        var drivingLicenseHint = "拍摄行驶证智能识别"
        var drivingLicensePrompt = "拍摄行驶证智能识别"
        var drivingLicenseTipEnabled = true

        //拍摄身份证智能识别
        var idCardNote = "拍摄身份证智能识别"
        var idCardHint = "拍摄身份证智能识别"
        var idCardPrompt = "拍摄身份证智能识别"
        var idCardTipEnabled = true

        //VIN扫描
        var vinScanPrompt = "点击扫一扫,智能识别车架号"
        var vinTipEnabled = true
        var plateTipEnabled = true
        var extraTipEnabled = true
    }

    /**
     * Preference name from the most recent showMessageIf call; the close handler writes to
     * whatever key this holds at tap time.
     */
    var key = ""

    /**
     *
     * @param context Context
     * @param attrs AttributeSet?
     */
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : super(context, attrs, defStyle) {
        backgroundDrawable = resources.getDrawable(R.drawable.epc_img_vin_scan_tips1)
        orientation = HORIZONTAL
        gone()
        val padding = context.dip(10)
        tv_msg.setPadding(padding, context.dip(7), 0, 0)
        tv_msg.textSize = 12f
        tv_msg.textColor = Color.WHITE
        v_close.onClick {
            this@EpcScanTipsView.gone()
            // Storing false makes later showMessageIf calls for the same activity class and
            // version name hide the banner.
            context.putBoolean(key, false)
        }
        addView(tv_msg, wrapContent, matchParent)
        // The close view fills the width left after the message, so a tap anywhere right of the
        // text dismisses the banner.
        addView(v_close, matchParent, matchParent)
    }

    fun show(activity: Activity) {
        showMessage(activity, vinScanTip)
    }

    fun showMessage(activity: Activity, msg: String) {
        showMessageIf(activity, msg, defaultVisible)
    }

    fun showMessageIf(activity: Activity, msg: String, visible: Boolean) {
        // once closed, the tip stays hidden for this activity and app version
        key = "showVinTips" + activity.javaClass.simpleName + versionName
        // The default of true means a key never written shows the tip, e.g. the first time on an
        // activity named MainActivity under key showVinTipsMainActivity plus the version name.
        if (activity.getBoolean(key, true) && visible) {
            tv_msg.text = msg
            visibility = View.VISIBLE
        } else {
            gone()
        }
    }


    /**
     * Yields an empty string when the package lookup throws, so the key then has no version
     * suffix.
     */
    private val versionName: String
        get() {
            val manager = context.packageManager
            var name = ""
            val packageInfo: PackageInfo
            try {
                packageInfo = manager.getPackageInfo(context.packageName, 0)
                name = packageInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return name
        }
}
