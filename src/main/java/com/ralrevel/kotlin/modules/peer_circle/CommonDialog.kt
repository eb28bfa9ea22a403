/*
 * Shows a centered, fixed-size dialog that cannot be cancelled, with an icon, a title, a subtitle,
 * an action button and a close button. Callers build it through newInstance, which packs the four
 * strings into the fragment arguments. onCreate reads them back into fields and keeps the built-in
 * title and subtitle when the passed ones are empty. onCreateView binds those fields to the layout
 * and wires the clicks, and onStart sizes the window once it exists.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.chenenyu.router.Router
import com.peldevia.utillibrary.EventTracker
import org.jetbrains.anko.dip

class CommonDialog : DialogFragment() {
    companion object {
        var shown = false
        val tag = "CommonDialog"
        /**
         * The values go in a Bundle rather than constructor parameters so they survive the system
         * recreating the fragment.
         */
        fun newInstance(icon: String, title: String, subtitle: String, url: String): CommonDialog {
            val args = Bundle()
            args.putString("icon", icon)
            args.putString("title", title)
            args.putString("subtitle", subtitle)
            args.putString("url", url)
            val dialog = CommonDialog()
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * This is default text, replaced in onCreate only by a non-empty argument.
     */
    private var title = "看看通讯录好友在卖什么车"

    private var subtitle = "添加通讯录好友，丰富小圈子动态"

    private var icon = ""

    private var url = ""

    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog?.window
        // A transparent window background lets the layout's own shape show in place of the default
        // dialog frame.
        dialogWindow?.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = dialogWindow?.attributes
        lp?.gravity = Gravity.CENTER
        // dip converts dp to pixels for the screen density, so 290 dp is 580 px at density 2.
        lp?.width = context?.dip(290)!!
        lp?.height = context?.dip(350)!!
        dialogWindow?.attributes = lp
        // Neither a back press nor an outside tap closes the dialog, so only the two buttons do.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        val titleArg = args?.getString("title") ?: ""
        if (titleArg.isNotEmpty()) {
            title = titleArg
        }
        val subtitleArg = args?.getString("subtitle") ?: ""
        if (subtitleArg.isNotEmpty()) {
            subtitle = subtitleArg
        }
        // Icon and url take the argument as it is, so a missing key leaves an empty string.
        icon = args?.getString("icon") ?: ""
        url = args?.getString("url") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.layout_dialog_common, null)
        val tv_title: TextView = view.findViewById(R.id.tv_common_title)
        val tv_subtitle: TextView = view.findViewById(R.id.tv_common_subtitle)
        val iv_pic: ImageView = view.findViewById(R.id.iv_common_pic)
        val iv_dismiss: ImageView = view.findViewById(R.id.iv_dismiss)
        val tv_ok: TextView = view.findViewById(R.id.tv_common_add)
        tv_title.text = title
        tv_subtitle.text = subtitle
        context?.let {
            ImageLoaderProvider.getLoader().loadWithSizePlaceholder(it, icon, 8, R.drawable.bg_common_dialog, iv_pic)
        }
        tv_ok.setSingleClickListener {
            if (null != context) {
                // Opens the url through the router, dismisses without failing if state is already
                // saved, then records a tracking event.
                Router.build(url).go(context)
                dismissAllowingStateLoss()
                EventTracker(context).addParam("来源", "首页引导加通讯录好友弹框").track("添加手机联系人")
            }
        }
        iv_dismiss.setSingleClickListener {
            // Closes the dialog with no navigation or tracking.
            dismissAllowingStateLoss()
        }
        return view
    }
}
