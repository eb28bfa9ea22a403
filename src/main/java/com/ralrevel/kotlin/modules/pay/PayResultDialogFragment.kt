/*
 * Shows a payment outcome dialog whose status text and icon depend on one Boolean passed through
 * the fragment arguments. newInstance stores the flag, and onCreate applies DialogStyle before the
 * dialog is built. onCreateView then picks showSuccess or showFailure for the inflated layout, and
 * onStart centers the window over a transparent background. The dialog can be cancelled with back
 * or by touching outside it.
 */
package com.ralrevel.kotlin.modules.pay

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R

class PayResultDialogFragment : DialogFragment() {

    companion object {
        val tag = "PayResultDialogFragment"
        val argKey = "isSuccess"

        /**
         * The flag goes into the arguments so it survives fragment recreation; it is read again
         * every time the view is created.
         */
        fun newInstance(isSuccess: Boolean) = PayResultDialogFragment().apply {
            val bundle = Bundle()
            bundle.putBoolean(argKey, isSuccess)
            arguments = bundle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, so it belongs in onCreate and cannot
        // wait until onStart.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.pay_dialog, null)
        // Missing arguments hit the elvis fallback, and a missing key makes getBoolean return
        // false, so both cases show the failure state.
        if (arguments?.getBoolean(argKey) ?: false) {
            showSuccess(view)
        } else {
            showFailure(view)
        }
        return view
    }

    /**
     * The view must be the pay_dialog layout, because the three ids are looked up in it. Exactly
     * one of the two icons ends up visible.
     */
    fun showSuccess(view: View) {
        val tvStatus = view.findViewById<TextView>(R.id.tv_pay_status)
        val imgOk = view.findViewById<ImageView>(R.id.img_pay_ok)
        val imgFail = view.findViewById<ImageView>(R.id.img_pay_fail)
        tvStatus.text = "支付成功"
        imgOk.showView()
        imgFail.goneView()
    }

    /**
     * This mirrors showSuccess with the icons swapped, so calling either one last decides what the
     * dialog shows.
     */
    fun showFailure(view: View) {
        val tvStatus = view.findViewById<TextView>(R.id.tv_pay_status)
        val imgOk = view.findViewById<ImageView>(R.id.img_pay_ok)
        val imgFail = view.findViewById<ImageView>(R.id.img_pay_fail)
        tvStatus.text = "支付失败"
        imgOk.goneView()
        imgFail.showView()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            val displayMetrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            val lp: WindowManager.LayoutParams? = attributes
            // Only the gravity changes here, so the width stays whatever the style and layout
            // give.
            lp?.gravity = Gravity.CENTER
            attributes = lp
        }
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
