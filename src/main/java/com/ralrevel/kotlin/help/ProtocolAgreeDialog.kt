/*
 * Full-screen, non-cancellable dialog fragment that lists protocol links and asks the user to
 * agree, with an optional "remember" checkbox. newInstance stores a ProtocolAgreeInfo in the
 * arguments under "info", and onCreate reads it back before onCreateView builds the text from it.
 * Confirm stores true under info.src in SharedUtil only when the box is checked, then calls
 * onSuccess. The close icon calls onError. Both outcomes reach the caller only through the
 * ResultCallback given to setListener, and no code here dismisses the dialog.
 */
package com.ralrevel.kotlin.help

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ralrevel.kotlin.data.ProtocolAgreeInfo
import com.ralrevel.kotlin.util.ignore
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.util.SharedUtil
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * 介绍: 协议同意提示框
 */
class ProtocolAgreeDialog : DialogFragment() {

    private lateinit var info: ProtocolAgreeInfo
    private var listener: ResultCallback? = null
    /**
     * Runs once the dialog exists. It turns off back-press and outside-touch cancelling, so the
     * close icon and confirm button are the only exits offered.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setWindowAnimations(R.style.assess_dialog_anim)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires creation through newInstance. Without an "info" argument, the cast of null to
        // the non-null type throws.
        info = arguments?.getSerializable("info") as ProtocolAgreeInfo
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.layout_protocol_agree, null)
        val tvProtocol = view.findViewById<TextView>(R.id.tv_protocol_content)
        //添加字符串
        val spanBuilder = SpanBuilder().appendText("使用本服务表明您已同意\n")
        //含有点击的文字文字
        info.protocols?.forEach {
            // Each protocol becomes one clickable span after the lead-in text. A null entry, name
            // or url becomes an empty string instead of being skipped.
            spanBuilder.appendSpans(it?.name ?: "", UrlClickSpan(context, it?.url
                    ?: ""))
        }
        spanBuilder.applyToClickable(tvProtocol)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        ivClose.setSingleClickListener {
            listener?.onError()
        }
        val cb = view.findViewById<CheckBox>(R.id.cb)
        val llCheck = view.findViewById<LinearLayout>(R.id.ll_check)
        // Tapping the whole row flips the checkbox, so the row's label area works as a toggle too.
        llCheck.onClick {
            cb.isChecked = !cb.isChecked
        }
        val tvConfirm = view.findViewById<TextView>(R.id.tv_confirm)
        info.src.ignore()
        tvConfirm.setSingleClickListener {
            if (cb.isChecked) {
                // A null src falls back to an empty key, and an unchecked box stores nothing, so
                // the confirm tap still reports success.
                SharedUtil.putBoolean(context, info.src ?: "", true)
            }
            listener?.onSuccess()
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ColorDrawable(0) makes the window fully transparent, and the match-parent layout lets
        // the inflated layout draw its own backdrop over the whole screen.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Requested here, before the fragment sets the content view; a window feature requested after content is added throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        return dialog
    }

    fun setListener(listener: ResultCallback) {
        this.listener = listener
    }

    companion object {
        const val TAG = "ProtocolAgreeDialog"

        /**
         * The info travels in the arguments Bundle, so it is restored when the fragment is
         * recreated. The listener is a plain field and is not stored there.
         */
        fun newInstance(info: ProtocolAgreeInfo): ProtocolAgreeDialog {
            val dialog = ProtocolAgreeDialog()
            val args = Bundle()
            args.putSerializable("info", info)
            dialog.arguments = args
            return dialog
        }
    }

}
