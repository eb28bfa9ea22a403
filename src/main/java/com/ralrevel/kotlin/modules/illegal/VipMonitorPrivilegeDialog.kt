/*
 * Shows a centered dialog that describes membership monitoring privileges, with three title and
 * content pairs and a button. newInstance packs eight strings into the arguments bundle. onCreate
 * copies them into fields, and onCreateView binds them to text views, so the arguments must be set
 * before the fragment is created. onStart sizes the window to three quarters of the screen width
 * and makes it cancelable. Tapping the button records a tracking event, opens the button URL in a
 * web view when one is given, and dismisses the dialog.
 */
package com.ralrevel.kotlin.modules.illegal

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.peldevia.utillibrary.EventTracker
import org.jetbrains.anko.startActivity

class VipMonitorPrivilegeDialog : DialogFragment() {

    companion object {
        const val TAG = "VipMonitorPrivilegeDialog"

        /**
         * Each parameter name is also its bundle key and must match the key read in onCreate.
         */
        fun newInstance(
                enable_count_title:String,
                enable_count_content:String,
                expire_title:String,
                expire_content:String,
                renewal_title:String,
                renewal_content:String,
                button_content:String,
                button_url:String
        ): VipMonitorPrivilegeDialog {
            return VipMonitorPrivilegeDialog().apply {
                arguments = Bundle().apply {
                    putString("enable_count_title",enable_count_title)
                    putString("enable_count_content",enable_count_content)
                    putString("expire_title",expire_title)
                    putString("expire_content",expire_content)
                    putString("renewal_title",renewal_title)
                    putString("renewal_content",renewal_content)
                    putString("button_content",button_content)
                    putString("button_url",button_url)
                }
            }
        }
    }

    /**
     * Filled from the arguments in onCreate and read in onCreateView, which runs later in the
     * fragment lifecycle.
     */
    private var enableCountTitle = ""
    private var enableCountContent = ""
    private var expireTitle = ""
    private var expireContent = ""
    private var renewalTitle = ""
    private var renewalContent = ""
    private var buttonContent = ""
    private var buttonUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults apply only when no arguments were supplied
        arguments.let {
            // When a bundle is present, a missing key yields the empty string given as getString's
            // default, never the fallback text, because getString with a default does not return
            // null.
            enableCountTitle = it?.getString("enable_count_title", "") ?: "可添加的监控数量"
            enableCountContent = it?.getString("enable_count_content", "") ?: "充值会员即可免费添加20辆车进行监控"
            expireTitle = it?.getString("expire_title", "") ?: "会员到期"
            expireContent = it?.getString("expire_content", "") ?: "会员到期后所有车辆停止监控，剩余未使用的额度清零"
            renewalTitle = it?.getString("renewal_title", "") ?: "会员续费"
            renewalContent = it?.getString("renewal_content", "") ?: "会员到期后续费成功，您可自行选择20辆车开启监控"
            buttonContent = it?.getString("button_content", "") ?: "了解更多会员特权"
            // buttonUrl has no fallback text, so without a URL the button only tracks and
            // dismisses.
            buttonUrl = it?.getString("button_url", "") ?: ""

        }
    }

    override fun onStart() {
        super.onStart()
        // The null-safe calls make this whole block do nothing when the fragment has no dialog.
        val window = dialog?.window
        // Clears the window's default background so that only the inflated layout is drawn.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        // A display 1080 pixels wide gives a dialog width of 810 pixels.
        params?.width = (dm.widthPixels * 0.75).toInt()
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A window feature must be requested before content is set, so this happens ahead of
        // inflation.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Inflating with a null parent means the root's XML layout params are not applied.
        return inflater.inflate(R.layout.layout_vip_monitor_privilege, null).apply {
            val tvEnableCountTitle = findViewById<TextView>(R.id.tv_enable_count_title)
            val tvEnableCountContent = findViewById<TextView>(R.id.tv_enable_count_content)
            val tvExpireTitle = findViewById<TextView>(R.id.tv_expire_title)
            val tvExpireContent = findViewById<TextView>(R.id.tv_expire_content)
            val tvRenewalTitle = findViewById<TextView>(R.id.tv_renewal_title)
            val tvRenewalContent = findViewById<TextView>(R.id.tv_renewal_content)
            val tvMorePrivilege = findViewById<TextView>(R.id.tv_more_privilege)

            tvEnableCountTitle.text = enableCountTitle

            tvEnableCountContent.text = enableCountContent

            tvExpireTitle.text = expireTitle

            tvExpireContent.text = expireContent

            tvRenewalTitle.text = renewalTitle

            tvRenewalContent.text = renewalContent

            tvMorePrivilege.text = buttonContent

            tvMorePrivilege.setSingleClickListener {
                EventTracker(this@VipMonitorPrivilegeDialog.context)
                        .addParam("来源", "违章监控列表详情介绍弹框")
                        .track("进入vip会员")
                // An empty URL skips navigation, but the event is still tracked and the dialog
                // still dismissed.
                if (buttonUrl.length > 0)
                    activity?.let {
                        // The URL reaches SimpleWebViewActivity as the extra named url.
                        it.startActivity<SimpleWebViewActivity>("url" to buttonUrl)
                    }
                // dismissAllowingStateLoss does not throw when the host's state has already been
                // saved, which plain dismiss would do.
                this@VipMonitorPrivilegeDialog.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Only calls the superclass; the views are held in locals, so there are no view fields to
     * release.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
